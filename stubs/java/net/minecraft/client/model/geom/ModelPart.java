// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.model.geom;

/** A model part's pivot (sixteenths of a block) and rotation (radians); resetPose returns to where it was made. */
public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    private final float initialX, initialY, initialZ;

    public ModelPart(float x, float y, float z) {
        initialX = x; initialY = y; initialZ = z;
        resetPose();
    }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public void setRotation(float xRot, float yRot, float zRot) { this.xRot = xRot; this.yRot = yRot; this.zRot = zRot; }

    public void resetPose() {
        setPos(initialX, initialY, initialZ);
        setRotation(0, 0, 0);
    }
}
