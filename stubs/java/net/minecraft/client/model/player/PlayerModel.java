// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** A humanoid with clothing layers that follow the arms, legs and body. */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart jacket = new ModelPart(0, 0, 0);
    public final ModelPart leftSleeve = new ModelPart(5, 2, 0);
    public final ModelPart rightSleeve = new ModelPart(-5, 2, 0);
    public final ModelPart leftPants = new ModelPart(1.9f, 12, 0);
    public final ModelPart rightPants = new ModelPart(-1.9f, 12, 0);

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
        leftSleeve.setRotation(leftArm.xRot, leftArm.yRot, leftArm.zRot);
        rightSleeve.setRotation(rightArm.xRot, rightArm.yRot, rightArm.zRot);
        leftPants.setRotation(leftLeg.xRot, leftLeg.yRot, leftLeg.zRot);
        rightPants.setRotation(rightLeg.xRot, rightLeg.yRot, rightLeg.zRot);
    }
}
