/*
 * Turns ragdoll points into a world-space torso orientation, which MobLimbs inverts to express
 * limb directions relative to the body. It builds an orthonormal basis with y from hips to
 * shoulders and x along the shoulder line, then converts that matrix to a quaternion.
 */
package de.fenvodex.ragdollapi.client;

import de.fenvodex.ragdollapi.physics.V3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BodyRotation {
    private BodyRotation() {}

    // Body rotation from ragdoll points: hips-to-shoulders is up, from the first to the second shoulder is across.
    public static Quaternionf of(V3[] points) {
        V3 shoulders = V3.mix(points[1], points[2], 0.5), hips = V3.mix(points[3], points[4], 0.5);
        Vector3f x = vec(points[2].sub(points[1])).normalize();
        Vector3f y = vec(shoulders.sub(hips)).normalize();
        Vector3f z = new Vector3f(x).cross(y);
        // A shoulder line parallel to the spine leaves no usable basis, so the identity rotation
        // is returned.
        if (z.lengthSquared() < 1.0e-8) return new Quaternionf();
        z.normalize();
        x.set(y).cross(z).normalize();
        return new Quaternionf().setFromNormalized(new Matrix3f().setColumn(0, x).setColumn(1, y).setColumn(2, z));
    }

    private static Vector3f vec(V3 v) { return new Vector3f((float) v.x(), (float) v.y(), (float) v.z()); }
}
