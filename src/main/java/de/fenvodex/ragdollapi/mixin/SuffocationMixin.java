/*
 * Blocks in-wall suffocation damage to a living entity while its ragdoll is active. It does this
 * by making hurtServer return false at its start, before any damage processing.
 */
package de.fenvodex.ragdollapi.mixin;

import de.fenvodex.ragdollapi.RagdollAPI;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Suppresses IN_WALL damage while a ragdoll is active.
 */
@Mixin(LivingEntity.class)
public class SuffocationMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void ragdoll$noSuffocation(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> ci) {
        // The damage type is checked first, so RagdollAPI is queried only for in-wall hits. Every
        // other source falls through to vanilla handling.
        if (source.is(DamageTypes.IN_WALL) && RagdollAPI.isActive((LivingEntity) (Object) this))
            ci.setReturnValue(false);
    }
}
