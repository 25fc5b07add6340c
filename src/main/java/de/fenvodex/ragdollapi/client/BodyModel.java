/*
 * Poses a humanoid model on the client from ragdoll points held in its render state. apply derives
 * the shoulder and hip midpoints and the shoulder line, then place sets each part's pivot in model
 * pixels and builds an orthonormal frame whose y axis runs along the part's segment and whose x
 * axis follows the shoulder line, turning it into Euler angles. copy mirrors one part's pose onto
 * another.
 */
package de.fenvodex.ragdollapi.client;

import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BodyModel {
    private BodyModel() {}

    // Places the humanoid model's parts on the ragdoll points, relative to the render-state position. Each
    // part is pivoted at its joint and aims its own axis along its ragdoll segment.
    public static void apply(HumanoidModel<?> model, AvatarRenderState state) {
        V3[] points = ((RagdollRenderState) state).ragdoll$points();
        // Null points leave the model's current pose untouched.
        if (points == null) return;
        V3 shoulders = V3.mix(points[1], points[2], 0.5), hips = V3.mix(points[3], points[4], 0.5);
        V3 across = points[2].sub(points[1]);

        place(model.body, shoulders, hips.sub(shoulders), across, state);
        place(model.head, shoulders, shoulders.sub(points[0]), across, state);
        // Arm pivots sit 0.125 blocks from the shoulder toward the hand; a shoulder at (0, 1.4, 0)
        // and hand at (0, 0.8, 0) give a pivot at (0, 1.275, 0).
        place(model.leftArm, points[2].add(points[6].sub(points[2]).unit().mul(0.125)), points[6].sub(points[2]), across, state);
        place(model.rightArm, points[1].add(points[5].sub(points[1]).unit().mul(0.125)), points[5].sub(points[1]), across, state);
        place(model.leftLeg, points[4], points[8].sub(points[4]), across, state);
        place(model.rightLeg, points[3], points[7].sub(points[3]), across, state);
        model.hat.resetPose();
    }

    /**
     * Negates x and y to move from world axes to model axes, where y points down.
     */
    private static Vector3f model(V3 v) { return new Vector3f((float) -v.x(), (float) -v.y(), (float) v.z()); }

    private static void place(ModelPart part, V3 position, V3 down, V3 across, AvatarRenderState s) {
        // Block offsets are scaled by 16 into model pixels, x is mirrored, and y is measured down
        // from 1.501 above the state position; a point 1.4 above gives (1.501 - 1.4) * 16, about
        // 1.62.
        part.setPos(
            (float) ((s.x - position.x()) * 16), (float) ((1.501 - (position.y() - s.y)) * 16),
            (float) ((position.z() - s.z) * 16)
        );
        Vector3f y = model(down).normalize();
        Vector3f x = model(across).normalize();
        Vector3f z = new Vector3f(x).cross(y);
        // When the segment is nearly parallel to the shoulder line the cross product vanishes, so
        // a world axis far from the segment becomes the reference instead.
        if (z.lengthSquared() < 1.0e-6) {
            x = Math.abs(y.x) < 0.8 ? new Vector3f(1, 0, 0) : new Vector3f(0, 0, 1);
            z.set(x).cross(y);
        }
        z.normalize();
        // Recomputing x makes the three columns orthonormal, as setFromNormalized needs a pure
        // rotation matrix.
        x.set(y).cross(z).normalize();
        Matrix3f rotation = new Matrix3f().setColumn(0, x).setColumn(1, y).setColumn(2, z);
        Vector3f euler = new Quaternionf().setFromNormalized(rotation).getEulerAnglesZYX(new Vector3f());
        part.setRotation(euler.x, euler.y, euler.z);
    }

    // Copies position and rotation from one part to another.
    public static void copy(ModelPart to, ModelPart from) {
        to.setPos(from.x, from.y, from.z);
        to.setRotation(from.xRot, from.yRot, from.zRot);
    }
}
