/*
 * Mixin that runs at the end of QuadrupedModel.setupAnim and passes the render state and the four
 * leg parts to MobLimbs.quadruped, so the mod's leg pose is applied over the model's own
 * animation.
 */
package de.fenvodex.ragdollapi.client.mixin;

import de.fenvodex.ragdollapi.client.MobLimbs;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the four legs of quadruped models to MobLimbs after their own animation.
 */
@Mixin(QuadrupedModel.class)
public class QuadrupedModelMixin {
    /**
     * Shadowed fields bind to the target model's own leg parts, so MobLimbs changes the parts the
     * model draws.
     */
    @Shadow @Final protected ModelPart leftFrontLeg;
    @Shadow @Final protected ModelPart rightFrontLeg;
    @Shadow @Final protected ModelPart leftHindLeg;
    @Shadow @Final protected ModelPart rightHindLeg;

    /**
     * TAIL runs after the vanilla pose is set; injecting earlier would let setupAnim overwrite the
     * legs.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void ragdoll$legs(LivingEntityRenderState state, CallbackInfo ci) {
        MobLimbs.quadruped(state, leftFrontLeg, rightFrontLeg, leftHindLeg, rightHindLeg);
    }
}
