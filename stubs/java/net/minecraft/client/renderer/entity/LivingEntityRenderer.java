// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> {
    protected final M model;
    private final Supplier<S> states;

    public LivingEntityRenderer(M model, Supplier<S> states) { this.model = model; this.states = states; }

    public M getModel() { return model; }
    public S createRenderState() { return states.get(); }

    /**
     * The partial tick is ignored here; the game interpolates position and angles between the
     * previous and current tick.
     */
    public void extractRenderState(T entity, S state, float partial) {
        Vec3 p = entity.position(), motion = entity.getDeltaMovement();
        state.x = p.x;
        state.y = p.y;
        state.z = p.z;
        state.boundingBoxHeight = entity.getDimensions(entity.getPose()).height();
        state.bodyRot = entity.getYRot();
        // Fixed at 0 here, unlike the game, which stores the head's yaw relative to the body.
        state.yRot = 0;
        state.xRot = entity.getXRot();
        state.walkAnimationSpeed = (float) Math.min(1, Math.hypot(motion.x, motion.z) * 4);
        state.walkAnimationPos = (float) (p.x + p.z);
        if (state instanceof AvatarRenderState avatar) avatar.id = entity.getId();
    }

    /** Turns the pose stack to the body, then poses the model. */
    public void submit(S state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState camera) {
        setupRotations(state, stack, state.bodyRot, 1f);
        model.setupAnim(state);
    }

    protected void setupRotations(S state, PoseStack stack, float bodyYaw, float scale) {
        stack.rotate(new Quaternionf().rotationY((float) Math.toRadians(180 - bodyYaw)));
    }
}
