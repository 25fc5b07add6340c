// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** Head turned by the state's look, arms and legs swinging with its walk. */
public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(0, 0, 0);
    public final ModelPart hat = new ModelPart(0, 0, 0);
    public final ModelPart body = new ModelPart(0, 0, 0);
    public final ModelPart rightArm = new ModelPart(-5, 2, 0);
    public final ModelPart leftArm = new ModelPart(5, 2, 0);
    public final ModelPart rightLeg = new ModelPart(-1.9f, 12, 0);
    public final ModelPart leftLeg = new ModelPart(1.9f, 12, 0);

    @Override
    public void setupAnim(T state) {
        for (ModelPart part : new ModelPart[] {head, hat, body, rightArm, leftArm, rightLeg, leftLeg}) part.resetPose();
        head.setRotation((float) Math.toRadians(state.xRot), (float) Math.toRadians(state.yRot), 0);
        hat.setRotation(head.xRot, head.yRot, 0);
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662f) * state.walkAnimationSpeed;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -1.4f * swing;
        leftLeg.xRot = 1.4f * swing;
    }
}
