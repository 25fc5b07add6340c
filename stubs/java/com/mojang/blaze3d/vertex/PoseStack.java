// Stand-in for Blaze3D (Minecraft's render library), written from this mod's calls: no pixels.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** The transform that a model is drawn with. */
public class PoseStack {
    private final Matrix4f pose = new Matrix4f();

    public void translate(float x, float y, float z) { pose.translate(x, y, z); }
    public void rotate(Quaternionf rotation) { pose.rotate(rotation); }
    public Matrix4f pose() { return pose; }
}
