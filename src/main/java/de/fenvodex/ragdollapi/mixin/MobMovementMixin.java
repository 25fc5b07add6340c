/*
 * Cancels a mob's server AI step at its start whenever RagdollAPI reports the ragdoll as active,
 * so no AI logic runs for that tick.
 */
package de.fenvodex.ragdollapi.mixin;

import de.fenvodex.ragdollapi.RagdollAPI;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Switches off AI for the duration of the ragdoll.
 */
@Mixin(Mob.class)
public class MobMovementMixin {
    @Inject(method = "serverAiStep", at = @At("HEAD"), cancellable = true)
    private void ragdoll$pauseAI(CallbackInfo ci) {
        if (RagdollAPI.isActive((Mob) (Object) this)) ci.cancel();
    }
}
