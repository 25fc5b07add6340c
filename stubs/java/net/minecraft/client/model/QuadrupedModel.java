// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Head turned by the state's look, legs swinging in pairs with its walk. */
public class QuadrupedModel<T extends LivingEntityRenderState> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(0, 12, -6);
    public final ModelPart body = new ModelPart(0, 11, 2);
    public final ModelPart rightHindLeg = new ModelPart(-3, 18, 7);
    public final ModelPart leftHindLeg = new ModelPart(3, 18, 7);
    public final ModelPart rightFrontLeg = new ModelPart(-3, 18, -5);
    public final ModelPart leftFrontLeg = new ModelPart(3, 18, -5);

    @Override
    public void setupAnim(T state) {
        for (ModelPart part : new ModelPart[] {head, body, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg}) part.resetPose();
        head.setRotation((float) Math.toRadians(state.xRot), (float) Math.toRadians(state.yRot), 0);
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        rightHindLeg.xRot = swing;
        leftFrontLeg.xRot = swing;
        leftHindLeg.xRot = -swing;
        rightFrontLeg.xRot = -swing;
    }
}
