package de.fenvodex.ragdollapi.client.mixin;

import de.fenvodex.ragdollapi.client.MobLimbs;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands humanoid models to MobLimbs after their own animation, so ragdolled limbs follow the body.
 */
@Mixin(HumanoidModel.class)
public class HumanoidModelMixin {
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void ragdoll$limbs(HumanoidRenderState state, CallbackInfo ci) {
        MobLimbs.humanoid((HumanoidModel<?>) (Object) this, state);
    }
}
