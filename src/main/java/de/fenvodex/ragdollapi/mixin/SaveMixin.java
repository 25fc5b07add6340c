/*
 * Hooks the end of Entity saving and loading so RagdollAPI can write and read recovery state in
 * the same value stream as the entity's own data. Non-living entities are skipped.
 */
package de.fenvodex.ragdollapi.mixin;

import de.fenvodex.ragdollapi.RagdollAPI;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Writes and reads the ragdoll recovery state along with a living entity's saved data.
 */
@Mixin(Entity.class)
public class SaveMixin {
    /**
     * Injecting at TAIL runs after the vanilla fields are written, so the recovery data comes
     * after them.
     */
    @Inject(method = "saveWithoutId", at = @At("TAIL"))
    private void ragdoll$save(ValueOutput output, CallbackInfo ci) {
        if ((Object) this instanceof LivingEntity e) RagdollAPI.saveRecovery(e, output);
    }

    /**
     * Injecting at TAIL means the entity's vanilla state is already loaded when RagdollAPI
     * restores recovery.
     */
    @Inject(method = "load", at = @At("TAIL"))
    private void ragdoll$load(ValueInput input, CallbackInfo ci) {
        if ((Object) this instanceof LivingEntity e) RagdollAPI.readRecovery(e, input);
    }
}
