// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = IDS.incrementAndGet();
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean noGravity, removed, onGround;
    private Pose pose = Pose.STANDING;
    public double fallDistance;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Vec3 position() { return position; }
    public void setPos(Vec3 pos) { position = pos; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    public boolean onGround() { return onGround; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }
    public void stopRiding() {}
    public DamageSources damageSources() { return new DamageSources(); }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    /** Standing size from the type; lying (swimming) poses are as tall as wide. */
    public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions standing = type.getDimensions();
        return pose == Pose.STANDING ? standing : new EntityDimensions(standing.width(), standing.width());
    }

    public AABB getBoundingBox() {
        EntityDimensions size = getDimensions(pose);
        double half = size.width() / 2;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + size.height(), position.z + half);
    }

    public Vec3 getEyePosition() { return position.add(0, getDimensions(pose).height() * 0.85, 0); }
    /**
     * The partial tick is ignored here; the game interpolates between the previous and current
     * position.
     */
    public Vec3 getEyePosition(float partial) { return getEyePosition(); }
    public double getEyeY() { return getEyePosition().y; }

    public boolean isEyeInFluid(TagKey<Fluid> tag) { return inFluid(getEyePosition(), tag); }
    public boolean isInWater() { return inFluid(position, FluidTags.WATER); }

    /** Below the surface of a fluid with the tag in the point's block. */
    private boolean inFluid(Vec3 point, TagKey<Fluid> tag) {
        BlockPos pos = BlockPos.containing(point);
        FluidState fluid = level.getFluidState(pos);
        return fluid.is(tag) && point.y < pos.getY() + fluid.getHeight(level, pos);
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getKnownMovement() { return deltaMovement; }

    /** Mouse movement: 0.15 degrees a unit, pitch held within straight up and down. */
    public void turn(double yaw, double pitch) {
        yRot += (float) (yaw * 0.15);
        xRot = Math.clamp(xRot + (float) (pitch * 0.15), -90f, 90f);
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }

    /**
     * Empty in this stub; the game's entity tick runs baseTick, which updates fire, fluid contact
     * and other per-tick state.
     */
    public void tick() {}

    /** Moves by the motion, stopped axis by axis (vertical first) by solid blocks; landing applies fall damage. */
    public void move(Vec3 motion) {
        AABB box = getBoundingBox();
        List<AABB> blocks = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(this, box.expandTowards(motion))) blocks.addAll(shape.toAabbs());
        double[] wanted = {motion.x, motion.y, motion.z}, done = new double[3];
        // This stub resolves the axes in the fixed order y, x, z; the game clips y first, then the
        // horizontal axis with the larger movement, and can step entities up onto low blocks.
        for (int axis : new int[] {1, 0, 2}) {
            double d = wanted[axis];
            for (AABB block : blocks) d = clip(block, box, axis, d);
            done[axis] = d;
            box = box.move(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        }
        position = position.add(done[0], done[1], done[2]);
        onGround = wanted[1] < 0 && done[1] != wanted[1];
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1, damageSources().fall());
            fallDistance = 0;
        } else if (done[1] < 0) fallDistance -= done[1];
        deltaMovement = new Vec3(done[0] == wanted[0] ? motion.x : 0, done[1] == wanted[1] ? motion.y : 0, done[2] == wanted[2] ? motion.z : 0);
    }

    private static double clip(AABB block, AABB box, int axis, double d) {
        for (int other = 0; other < 3; other++)
            if (other != axis && (block.max(other) <= box.min(other) + 1e-7 || block.min(other) >= box.max(other) - 1e-7)) return d;
        if (d > 0 && block.min(axis) >= box.max(axis) - 1e-7) return Math.min(d, block.min(axis) - box.max(axis));
        if (d < 0 && block.max(axis) <= box.min(axis) + 1e-7) return Math.max(d, block.max(axis) - box.min(axis));
        return d;
    }

    /**
     * This stub saves only the position and NoGravity; the game also writes motion, rotation, UUID
     * and other fields.
     */
    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", Vec3.CODEC, position);
        output.putBoolean("NoGravity", noGravity);
    }

    public void load(ValueInput input) {
        position = input.read("Pos", Vec3.CODEC).orElse(position);
        noGravity = input.getBooleanOr("NoGravity", false);
    }
}
