/*
 * Poses living entities from ragdoll points at render time. At the end of extractRenderState, the
 * entity's points are copied into the render state. While points are present, walk animation and
 * head rotation are cleared. Later, submit's call to setupRotations is redirected to read those
 * points back from the state. For non-avatar states with points, the pose stack is moved to the
 * body centre and oriented by BodyRotation; otherwise the vanilla rotation runs. Extraction must
 * happen before submit for the points to be seen.
 */
package de.fenvodex.ragdollapi.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import de.fenvodex.ragdollapi.client.BodyRotation;
import de.fenvodex.ragdollapi.client.RagdollClient;
import de.fenvodex.ragdollapi.client.RagdollRenderState;
import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingRendererMixin {

    @Shadow
    protected abstract void setupRotations(LivingEntityRenderState state, PoseStack stack, float bodyYaw,
                                           float scale);

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void ragdoll$extract(LivingEntity entity, LivingEntityRenderState state,
                                 float partial, CallbackInfo ci) {
        V3[] points = RagdollClient.points(entity.getId());
        ((RagdollRenderState)state).ragdoll$points(points);
        if (points != null) {
            // Zeroing these stops vanilla limb swing and head turning from being layered on top of
            // the ragdoll pose.
            state.walkAnimationSpeed = 0f;
            state.walkAnimationPos = 0f;
            state.xRot = 0f;
            state.yRot = 0f;
        }
    }

    @Redirect(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;"
                + "setupRotations(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;"
                + "Lcom/mojang/blaze3d/vertex/PoseStack;FF)V"))
    private void ragdoll$rotation(LivingEntityRenderer<?, ?, ?> renderer, LivingEntityRenderState state,
                                  PoseStack stack, float yaw, float scale) {
        V3[] p = ((RagdollRenderState)state).ragdoll$points();
        // Avatar states keep the vanilla rotation even when they have points.
        if (p == null || state instanceof AvatarRenderState) {
            setupRotations(state, stack, yaw, scale);
            return;
        }
        // Blends the pair p[1]/p[2] with the pair p[3]/p[4], each at weight 0.5, to find the body
        // centre.
        V3 center = V3.mix(V3.mix(p[1], p[2], 0.5), V3.mix(p[3], p[4], 0.5), 0.5);
        // The world offset from the render origin is divided by scale to match the stack's units;
        // for example, a 1-block offset at scale 2 becomes a 0.5 translation.
        stack.translate((float)((center.x() - state.x) / scale), (float)((center.y() - state.y) / scale),
                (float)((center.z() - state.z) / scale));
        // Adds a half turn about Y to the rotation BodyRotation derives from the points.
        stack.rotate(BodyRotation.of(p).rotateY((float)Math.PI));
        // Lowers the model by half its bounding-box height so its middle sits on the centre; for
        // example, height 1.8 at scale 1 shifts it by -0.9.
        stack.translate(0f, -state.boundingBoxHeight * 0.5f / scale, 0f);
    }
}
