// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;

import java.util.List;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    /** Saved as a list of three doubles. */
    public static final Codec<Vec3> CODEC = new Codec<>() {
        @Override public Object encode(Vec3 v) { return List.of(v.x, v.y, v.z); }
        @Override public Vec3 decode(Object data) {
            List<?> list = (List<?>) data;
            return new Vec3((Double) list.get(0), (Double) list.get(1), (Double) list.get(2));
        }
    };

    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }
    public Vec3 subtract(Vec3 o) { return add(-o.x, -o.y, -o.z); }
    public Vec3 scale(double s) { return new Vec3(x * s, y * s, z * s); }
    public Vec3 lerp(Vec3 to, double t) { return add(to.subtract(this).scale(t)); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double distanceToSqr(Vec3 o) { return subtract(o).lengthSqr(); }
    public double distanceTo(Vec3 o) { return Math.sqrt(distanceToSqr(o)); }

    /**
     * Rounds each coordinate to two decimals in this stub, whereas the game's Vec3 prints the full
     * double values.
     */
    @Override public String toString() { return String.format("(%.2f, %.2f, %.2f)", x, y, z); }
}
