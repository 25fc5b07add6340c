package de.fenvodex.ragdollapi.physics;

/** Immutable 3-vector used for ragdoll points, velocities and directions. */
public record V3(double x, double y, double z) {
    public static final V3 ZERO = new V3(0, 0, 0);

    /** Linear blend: t 0 gives a, t 1 gives b, t .5 the midpoint. */
    public static V3 mix(V3 a, V3 b, double t) { return a.add(b.sub(a).mul(t)); }

    public V3 add(V3 o) { return new V3(x + o.x, y + o.y, z + o.z); }
    public V3 sub(V3 o) { return new V3(x - o.x, y - o.y, z - o.z); }
    public V3 mul(double s) { return new V3(x * s, y * s, z * s); }
    public V3 cross(V3 o) { return new V3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    /** Same direction with length 1; a zero vector has no direction and stays zero. */
    public V3 unit() {
        double length = length();
        return length == 0 ? ZERO : mul(1 / length);
    }

    public boolean finite() { return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z); }
}
