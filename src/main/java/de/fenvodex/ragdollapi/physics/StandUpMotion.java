/*
 * Builds a stand-up animation from a ragdoll snapshot. sample first rolls the start pose toward a
 * face-down keyframe for 4 or 12 preparation ticks. It then moves through five keyframe poses over
 * 26 more ticks, interpolating each coordinate with monotone cubic Hermite curves, and adds step
 * arcs to points 7 and 8. Every keyframe is laid out around the feet position and turned by yaw.
 */
package de.fenvodex.ragdollapi.physics;

/** Belly-roll and stand-up motion derived from a ragdoll snapshot. */
public final class StandUpMotion {
    public static final int HOLD = 2;
    /**
     * Matches duration when the longer 12-tick preparation is used (12 + 26).
     */
    public static final int DURATION = 38;

    private StandUpMotion() {}

    private static double dot(V3 a, V3 b) { return a.x()*b.x() + a.y()*b.y() + a.z()*b.z(); }
    /**
     * Quintic smootherstep on the clamped input, flat at both ends; 0.5 maps to 0.5.
     */
    private static double ease(double t) { t = Math.clamp(t, 0, 1); return t*t*t*(t*(t*6-15)+10); }
    /**
     * A bump that is 0 at both ends and beyond them, with a peak of 1 at t = 0.5, because 64 ×
     * 0.25³ is 1.
     */
    private static double stepArc(double t) { t = Math.clamp(t, 0, 1); double a = t*(1-t); return 64*a*a*a; }
    private static V3 hip(V3[] p) { return V3.mix(p[3], p[4], .5); }
    private static V3 up(V3[] p) { return V3.mix(p[1], p[2], .5).sub(hip(p)).unit(); }
    /**
     * Shoulder-line direction with its component along up removed, so it is perpendicular to the
     * torso.
     */
    private static V3 across(V3[] p) { V3 a = p[2].sub(p[1]); return a.sub(up(p).mul(dot(a, up(p)))).unit(); }
    private static V3 forward(double yaw) { return new V3(-Math.sin(yaw), 0, Math.cos(yaw)); }
    /** Face-down starts already pointing along the view need only a short roll; all others prepare longer. */
    public static int preparationTicks(V3[] start, double yaw) {
        V3 front = across(start).cross(up(start));
        // The short 4-tick roll is used only when front points mostly down (y below -0.75) and the
        // torso already lies along the view direction (dot above 0.6).
        return front.y() < -0.75 && dot(up(start), forward(yaw)) > .6 ? 4 : 12;
    }
    public static int duration(V3[] start, double yaw) { return preparationTicks(start, yaw) + 26; }

    public static V3[] sample(V3[] start, V3 feet, double yaw, double width, double height, double tick) {
        if (tick <= 0) return start.clone();
        int prep = preparationTicks(start, yaw);
        V3[] belly = pose(feet, yaw, width, height, 0);
        if (tick < prep) return roll(start, belly, feet, yaw, width, height, tick / prep);
        V3[][] poses = {belly, pose(feet, yaw, width, height, 1), pose(feet, yaw, width, height, 2),
            pose(feet, yaw, width, height, 3), pose(feet, yaw, width, height, 4)};
        double t = tick - prep; double[] times = {0, 7, 14, 21, 26};
        // Selects the segment whose end time is at or after t, capped at the last segment. t = 10
        // gives index 1 and a blend of 3/7. Any t past 26 clamps the blend to 1, which is the
        // final pose.
        int index; for (index = 0; index < 3 && t > times[index+1]; index++);
        double blend = Math.clamp((t - times[index]) / (times[index+1] - times[index]), 0, 1);
        V3[] result = new V3[Body.COUNT];
        for (int i = 0; i < result.length; i++) {
            double[] x = new double[5], y = new double[5], z = new double[5];
            for (int k = 0; k < 5; k++) { x[k] = poses[k][i].x(); y[k] = poses[k][i].y(); z[k] = poses[k][i].z(); }
            result[i] = new V3(curve(x, times, index, blend), curve(y, times, index, blend), curve(z, times, index, blend));
        }
        // Lift each foot in a step arc, applied after the smooth pose interpolation.
        result[7] = result[7].add(new V3(0, .16 * height * stepArc((t - 7) / 7), 0));
        // Point 8 rises between ticks 14 and 26 of this phase and peaks at 0.12 × height at tick
        // 20. Point 7 peaks at 0.16 × height at tick 10.5.
        result[8] = result[8].add(new V3(0, .12 * height * stepArc((t - 14) / 12), 0));
        return result;
    }

    private static double tangent(double[] p, double[] times, int k) {
        // Tangents are zero at the end keys and wherever the slope changes sign. Otherwise they
        // are the harmonic mean of the neighbouring slopes: slopes 1 and 3 give 1.5. This stops
        // the curve from overshooting a keyframe.
        if (k == 0 || k == p.length - 1) return 0;
        double a = (p[k] - p[k-1]) / (times[k] - times[k-1]);
        double b = (p[k+1] - p[k]) / (times[k+1] - times[k]);
        return a * b <= 0 ? 0 : 2 * a * b / (a + b);
    }
    private static double curve(double[] p, double[] times, int k, double t) {
        double d = times[k+1] - times[k], t2 = t*t, t3 = t2*t;
        // Cubic Hermite basis in the local blend. The tangents are slopes per tick, so they are
        // scaled by the segment length d.
        return (2*t3-3*t2+1)*p[k] + (t3-2*t2+t)*d*tangent(p, times, k)
            + (-2*t3+3*t2)*p[k+1] + (t3-t2)*d*tangent(p, times, k+1);
    }

    private static V3 rotate(V3 p, V3 axis, double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        // Rodrigues rotation, which assumes axis has unit length.
        return p.mul(c).add(axis.cross(p).mul(s)).add(axis.mul(dot(axis, p) * (1 - c)));
    }
    private static V3[] roll(V3[] start, V3[] belly, V3 base, double yaw, double width, double height, double time) {
        V3 from = up(start), to = forward(yaw), side = across(start);
        // Axis and angle that turn the torso's up direction onto the view direction. atan2 of sine
        // and cosine stays accurate near 0 and 180 degrees.
        V3 axis = from.cross(to); double angle = Math.atan2(axis.length(), Math.clamp(dot(from, to), -1, 1));
        // When up is parallel or opposite to forward, the cross product vanishes, so the shoulder
        // line is used as the axis.
        axis = axis.length() < 1e-8 ? side : axis.unit();
        V3 aligned = rotate(side, axis, angle), wanted = new V3(Math.cos(yaw), 0, Math.sin(yaw));
        // Extra spin about the view direction that brings the rotated shoulder line onto the yaw's
        // sideways direction.
        double twist = Math.atan2(dot(to, aligned.cross(wanted)), dot(aligned, wanted));
        // The rotation finishes over the first 70% of the roll. The last 30% blends into the belly
        // keyframe.
        double turn = ease(time / .7), shape = ease((time - .7) / .3);
        V3 center = V3.mix(hip(start), hip(belly), ease(time));
        V3[] out = new V3[Body.COUNT]; double lift = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < out.length; i++) {
            V3 relative = rotate(rotate(start[i].sub(hip(start)), axis, angle*turn), to, twist*turn);
            out[i] = V3.mix(center.add(relative), belly[i], shape);
            double radius = (i == 0 ? .22 : i < 5 ? .17 : .13) * Math.min(width, height);
            // The largest amount by which any of the first five points sits below its clearance
            // radius above the ground level.
            if (i < 5) lift = Math.max(lift, base.y() + radius - out[i].y());
        }
        // The lift fades in over the first quarter and fades out during the final blend.
        lift *= ease(time / .25) * (1 - ease((time - .7) / .3));
        for (int i = 0; i < out.length; i++) {
            out[i] = out[i].add(new V3(0, lift, 0));
            // Points from index 5 onward are clamped to stay at least 0.13 × the smaller size
            // above base.
            if (i >= 5 && out[i].y() < base.y() + .13*Math.min(width, height))
                out[i] = new V3(out[i].x(), base.y() + .13*Math.min(width, height), out[i].z());
        }
        return out;
    }
    private static V3[] pose(V3 base, double yaw, double width, double height, int stage) {
        // head, shoulders, hips, hands, feet.
        double[][] ds;
        switch (stage) {
            case 0 -> ds = new double[][]{{0,.29,.61},{-.25,.27,.36},{.25,.27,.36},{-.13,.27,-.36},{.13,.27,-.36},
                {-.50,.14,.82},{.50,.14,.82},{-.15,.15,-.99},{.15,.15,-.99}};
            case 1 -> ds = new double[][]{{0,1.00,.70},{-.25,.76,.60},{.25,.76,.60},{-.13,.49,-.08},{.13,.49,-.08},
                {-.50,.14,.82},{.50,.14,.82},{-.15,.15,-.70},{.15,.15,-.70}};
            case 2 -> ds = new double[][]{{0,1.44,-.10},{-.25,1.20,-.19},{.25,1.20,-.19},{-.13,.60,-.54},{.13,.60,-.54},
                {-.34,.59,.17},{.34,.59,.17},{-.15,.15,0},{.15,.15,-.99}};
            // Transition to the normal upright pose.
            case 3 -> ds = new double[][]{{0,1.74,-.12},{-.25,1.49,-.12},{.25,1.49,-.12},{-.13,.77,-.12},{.13,.77,-.12},
                {-.34,.79,0},{.34,.79,0},{-.15,.15,0},{.15,.20,-.46}};
            default -> ds = new double[][]{{0,1.75,0},{-.25,1.50,0},{.25,1.50,0},{-.13,.78,0},{.13,.78,0},{-.34,.85,.05},{.34,.85,-.05},{-.15,.15,0},{.15,.15,0}};
        }
        V3[] out = new V3[Body.COUNT]; double c = Math.cos(yaw), s = Math.sin(yaw);
        for (int i = 0; i < out.length; i++) {
            // Table x values scale with width, and y and z with height. They are then rotated
            // about the vertical by yaw, so local +z becomes forward(yaw).
            double x = ds[i][0] * width, z = ds[i][2] * height;
            out[i] = base.add(new V3(x*c - z*s, ds[i][1]*height, x*s + z*c));
        }
        return out;
    }
}
