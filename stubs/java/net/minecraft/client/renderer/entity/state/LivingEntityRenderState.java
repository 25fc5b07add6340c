// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.renderer.entity.state;

/** What a renderer needs of a living entity for one frame. */
public class LivingEntityRenderState {
    public double x, y, z;
    public float boundingBoxHeight, bodyRot, xRot, yRot, walkAnimationPos, walkAnimationSpeed;
}
