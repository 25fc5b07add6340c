/*
 * Once vanilla setupAnim has posed a player model, an active ragdoll is re-posed through
 * BodyModel.apply. The jacket, sleeve and pants layers are then returned to their default pose.
 */
package de.fenvodex.ragdollapi.client.mixin;

import de.fenvodex.ragdollapi.client.BodyModel;
import de.fenvodex.ragdollapi.client.RagdollClient;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public class ModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
            at = @At("TAIL"))
    private void ragdoll$clothes(AvatarRenderState s, CallbackInfo ci) {
        if (!RagdollClient.active(s.id)) return;
        PlayerModel m = (PlayerModel)(Object)this;
        BodyModel.apply(m, s);
        // These resets run after apply, so any pose the outer layers received earlier is
        // discarded.
        m.jacket.resetPose();
        m.leftSleeve.resetPose();
        m.rightSleeve.resetPose();
        m.leftPants.resetPose();
        m.rightPants.resetPose();
    }
}
