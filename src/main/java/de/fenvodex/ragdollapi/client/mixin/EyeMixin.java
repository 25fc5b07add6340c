/*
 * Replaces an entity's eye position on the client with the first point of its ragdoll whenever
 * RagdollClient has points for that entity's id. All three eye queries route through one helper.
 * The helper returns null to mean "no ragdoll", and then the vanilla method runs unchanged.
 */
package de.fenvodex.ragdollapi.client.mixin;

import de.fenvodex.ragdollapi.client.RagdollClient;
import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public class EyeMixin {

    @Unique
    private Vec3 ragdoll$clientEye() {
        Entity entity = (Entity)(Object)this;
        // Server-side worlds never use ragdoll points, so the returned value stays vanilla there.
        if (!entity.level().isClientSide()) return null;
        V3[] points = RagdollClient.points(entity.getId());
        if (points == null) return null;
        // Index 0 is taken as the eye, so a non-null array must hold at least one point.
        V3 p = points[0];
        return new Vec3(p.x(), p.y(), p.z());
    }

    @Inject(method = "getEyePosition()Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true)
    private void ragdoll$eye(CallbackInfoReturnable<Vec3> ci) {
        Vec3 p = ragdoll$clientEye();
        if (p != null) ci.setReturnValue(p);
    }

    /**
     * The partial tick is ignored, so the eye snaps to the current point and is not interpolated.
     */
    @Inject(method = "getEyePosition(F)Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true)
    private void ragdoll$eyePartial(float partial, CallbackInfoReturnable<Vec3> ci) {
        Vec3 p = ragdoll$clientEye();
        if (p != null) ci.setReturnValue(p);
    }

    @Inject(method = "getEyeY", at = @At("HEAD"), cancellable = true)
    private void ragdoll$eyeY(CallbackInfoReturnable<Double> ci) {
        Vec3 p = ragdoll$clientEye();
        // Only the y component is used, keeping getEyeY consistent with getEyePosition.
        if (p != null) ci.setReturnValue(p.y);
    }
}
