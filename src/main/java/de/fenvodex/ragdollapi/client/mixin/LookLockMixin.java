/*
 * Freezes the local player's view while its ragdoll is active by cancelling Entity.turn before it
 * runs.
 */
package de.fenvodex.ragdollapi.client.mixin;

import de.fenvodex.ragdollapi.client.RagdollClient;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class LookLockMixin {

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void ragdoll$lockLook(double yaw, double pitch, CallbackInfo ci) {
        // The reference check limits this to the client's own player; other entities still turn.
        if ((Object)this == Minecraft.getInstance().player && RagdollClient.localActive())
            ci.cancel();
    }
}
