/*
 * Redirects eye-position queries for living entities on a server level to the ragdoll head point
 * that RagdollAPI supplies, and recomputes the eye-in-fluid check at that point. Every injection
 * goes through one shared lookup helper. When that helper yields null, the injection does nothing
 * and the vanilla method runs unchanged.
 */
package de.fenvodex.ragdollapi.mixin;

import de.fenvodex.ragdollapi.RagdollAPI;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps every eye-position query onto the ragdoll's head for living entities on the server.
 * The eye-in-fluid check reads the ragdoll head as well.
 */
@Mixin(Entity.class)
public class EnvironmentMixin {
    /**
     * Yields null when the entity is not living, is not on a ServerLevel, or RagdollAPI.head
     * returns null, so client-side entities keep their vanilla eyes.
     */
    private Vec3 ragdoll$head() {
        return (Object) this instanceof LivingEntity e && e.level() instanceof ServerLevel ? RagdollAPI.head(e) : null;
    }

    @Inject(method = "getEyePosition()Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true)
    private void ragdoll$eye(CallbackInfoReturnable<Vec3> ci) {
        Vec3 head = ragdoll$head();
        if (head != null) ci.setReturnValue(head);
    }

    /**
     * The partial-tick argument is ignored, so the head point is returned as is with no
     * interpolation.
     */
    @Inject(method = "getEyePosition(F)Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true)
    private void ragdoll$interpolatedEye(float partial, CallbackInfoReturnable<Vec3> ci) {
        Vec3 head = ragdoll$head();
        if (head != null) ci.setReturnValue(head);
    }

    @Inject(method = "getEyeY", at = @At("HEAD"), cancellable = true)
    private void ragdoll$eyeY(CallbackInfoReturnable<Double> ci) {
        Vec3 head = ragdoll$head();
        // Only the head's y component replaces the eye height.
        if (head != null) ci.setReturnValue(head.y);
    }

    @Inject(method = "isEyeInFluid", at = @At("HEAD"), cancellable = true)
    private void ragdoll$breathing(TagKey<Fluid> tag, CallbackInfoReturnable<Boolean> ci) {
        Vec3 head = ragdoll$head();
        if (head == null) return;
        Entity entity = (Entity) (Object) this;
        // Fluid is sampled in the block containing the head. The head counts as submerged only if
        // the fluid matches the tag and the head lies below the fluid surface; for example, head y
        // 64.5 in block 64 with fluid height 0.9 gives 64.5 < 64.9, which is true.
        BlockPos pos = BlockPos.containing(head);
        FluidState fluid = entity.level().getFluidState(pos);
        ci.setReturnValue(fluid.is(tag) && head.y < pos.getY() + fluid.getHeight(entity.level(), pos));
    }
}
