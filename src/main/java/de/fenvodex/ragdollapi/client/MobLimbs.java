/*
 * Aims the limbs of humanoid and four-legged mob models along ragdoll segments on the client, only
 * when the MOB_LIMBS camera setting is on and the render state holds points. Each bone vector is
 * first rotated into body space by the inverse of BodyRotation.of, so part rotations stay relative
 * to the torso, then aim builds a frame with y along the bone and sets its Euler angles on the
 * part.
 */
package de.fenvodex.ragdollapi.client;

import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;
import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MobLimbs {
    private MobLimbs() {}

    // Humanoid mobs: aim limbs and head along the ragdoll segments, relative to the body rotation; the hat is reset.
    public static void humanoid(HumanoidModel<?> model, LivingEntityRenderState state) {
        if (!RagdollConfig.camera(Settings.Camera.MOB_LIMBS)) return;
        V3[] points = ((RagdollRenderState) state).ragdoll$points();
        if (points == null) return;
        // Conjugation inverts the rotation because setFromNormalized yields a unit quaternion.
        Quaternionf inverse = BodyRotation.of(points).conjugate();
        aim(model.leftArm, points[5].sub(points[1]), inverse);
        aim(model.rightArm, points[6].sub(points[2]), inverse);
        aim(model.leftLeg, points[7].sub(points[3]), inverse);
        aim(model.rightLeg, points[8].sub(points[4]), inverse);
        // The head aims from the head point toward the shoulder midpoint, matching the downward
        // model y axis.
        aim(model.head, V3.mix(points[1], points[2], 0.5).sub(points[0]), inverse);
        model.hat.resetPose();
    }

    // Quadrupeds: aim the four legs along the ragdoll limb segments, relative to the body rotation.
    public static void quadruped(
        LivingEntityRenderState state, ModelPart leftFront, ModelPart rightFront,
        ModelPart leftHind, ModelPart rightHind
    ) {
        if (!RagdollConfig.camera(Settings.Camera.MOB_LIMBS)) return;
        V3[] points = ((RagdollRenderState) state).ragdoll$points();
        if (points == null) return;
        Quaternionf inverse = BodyRotation.of(points).conjugate();
        aim(leftFront, points[5].sub(points[1]), inverse);
        aim(rightFront, points[6].sub(points[2]), inverse);
        aim(leftHind, points[7].sub(points[3]), inverse);
        aim(rightHind, points[8].sub(points[4]), inverse);
    }

    private static void aim(ModelPart part, V3 bone, Quaternionf inverse) {
        Vector3f y = inverse.transform(new Vector3f((float) bone.x(), (float) bone.y(), (float) bone.z()));
        // Flipping y and z moves body-space coordinates into model space; a bone straight down,
        // (0, -1, 0), becomes (0, 1, 0), giving an identity frame and zero angles.
        y.set(y.x, -y.y, -y.z).normalize();
        Vector3f x = new Vector3f(1, 0, 0);
        Vector3f z = new Vector3f(x).cross(y);
        // A bone along the x axis makes x cross y vanish, so the z axis serves as the reference.
        if (z.lengthSquared() < 1.0e-6) {
            x.set(0, 0, 1);
            z.set(x).cross(y);
        }
        z.normalize();
        x.set(y).cross(z).normalize();
        Quaternionf rotation = new Quaternionf()
            .setFromNormalized(new Matrix3f().setColumn(0, x).setColumn(1, y).setColumn(2, z));
        Vector3f angles = rotation.getEulerAnglesZYX(new Vector3f());
        part.setRotation(angles.x, angles.y, angles.z);
    }
}
