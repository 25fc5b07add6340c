package de.fenvodex.ragdollapi.mixin;

import de.fenvodex.ragdollapi.RagdollAPI;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into LivingEntity#travel: while an entity is in the ragdoll state, movement processing is
 * cancelled.
 */
@Mixin(LivingEntity.class)
public class TravelMixin {
    /**
     * Cancelling travel stops the vanilla movement step, so position changes come only from the
     * ragdoll while it is active.
     */
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void ragdoll$movement(Vec3 movement, CallbackInfo ci) {
        if (RagdollAPI.isActive((LivingEntity) (Object) this)) ci.cancel();
    }
}
