// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Sits at the entity's eyes, looking where it looks; third person backs off up to 4 blocks, short of walls. */
public class Camera {
    private Entity entity;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, -1);
    private final Vector3f panoramicForwards = new Vector3f(0, 0, -1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(-1, 0, 0);
    private int matrixPropertiesDirty;
    private float xRot;
    private float yRot;
    private Vec3 position = Vec3.ZERO;

    public void setup(Entity entity, float partial) {
        this.entity = entity;
        alignWithEntity(partial);
    }

    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    protected void alignWithEntity(float partial) {
        setRotation(entity.getYRot(), entity.getXRot());
        setPosition(entity.getEyePosition(partial));
        // Reads the camera type from the options, where the game's setup is passed whether the
        // view is detached.
        if (!Minecraft.getInstance().options.getCameraType().isFirstPerson()) move(-getMaxZoom(4f), 0, 0);
    }

    protected void setPosition(Vec3 pos) { position = pos; }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0f);
        rotation.transform(new Vector3f(0, 0, -1), forwards);
        rotation.transform(new Vector3f(0, 1, 0), up);
        rotation.transform(new Vector3f(-1, 0, 0), left);
        panoramicForwards.set(forwards);
        matrixPropertiesDirty |= 3;
    }

    /** Along the view, then up, then left. */
    protected void move(float forward, float upward, float leftward) {
        position = position.add(forwards.x * forward + up.x * upward + left.x * leftward,
                forwards.y * forward + up.y * upward + left.y * leftward, forwards.z * forward + up.z * upward + left.z * leftward);
    }

    private float getMaxZoom(float distance) {
        Vec3 back = position.add(-forwards.x * distance, -forwards.y * distance, -forwards.z * distance);
        double free = entity.level().clip(new ClipContext(position, back, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                .getLocation().distanceTo(position);
        // One ray from the eye, stopped 0.1 short of a hit; the game casts eight slightly offset
        // rays and keeps the shortest.
        return (float) (free < distance ? Math.max(0, free - 0.1) : distance);
    }
}
