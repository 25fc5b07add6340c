package de.fenvodex.ragdollapi.physics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/** Continuous collision of a sphere-expanded point against a set of axis-aligned boxes.
 *  Each step sweeps the remaining motion against all nearby boxes, stops at the first contact, snaps onto the
 *  contact plane, cancels the motion along that axis and slides on with the rest. */
public final class BlockCollider implements Body.Collision {

    /** An axis-aligned box. */
    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}
    private final List<Box> boxes;
    private final boolean indexed;

    /** Decides whether a point with the given radius is on a slippery surface. */
    private final BiPredicate<V3, Double> ice;
    @Override
    public boolean slippery(V3 foot, double radius) { return ice.test(foot, radius); }

    public BlockCollider(List<Box> boxes) { this(boxes, (p, r) -> false); }
    public BlockCollider(List<Box> boxes, BiPredicate<V3, Double> ice) {
        this(boxes, ice, true);
    }

    BlockCollider(List<Box> boxes, BiPredicate<V3, Double> ice, boolean indexed) {
        this.ice = ice;
        // Below 24 boxes the grid is skipped and every query returns the whole list.
        this.indexed = indexed && boxes.size() >= 24;
        this.boxes = List.copyOf(boxes);
        if (!this.indexed) return;
        for (Box b : boxes) {
            int x0 = cell(b.minX), x1 = cell(b.maxX), y0 = cell(b.minY), y1 = cell(b.maxY), z0 = cell(b.minZ), z1 = cell(b.maxZ);
            // Boxes covering more than 256 cells are not bucketed; they go into large and are
            // returned by every multi-cell query.
            if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 256) { large.add(b); continue; }
            for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
                cells.computeIfAbsent(new Cell(x, y, z), k -> new ArrayList<>()).add(b);
        }
    }

    /** Grid cell index with cells four units wide. */
    private static int cell(double v) { return (int) Math.floor(v / 4.0); }

    private List<Box> nearby(V3 from, V3 to, double r) {
        if (!indexed) return boxes;
        int x0 = cell(Math.min(from.x(), to.x()) - r), x1 = cell(Math.max(from.x(), to.x()) + r);
        int y0 = cell(Math.min(from.y(), to.y()) - r), y1 = cell(Math.max(from.y(), to.y()) + r);
        int z0 = cell(Math.min(from.z(), to.z()) - r), z1 = cell(Math.max(from.z(), to.z()) + r);
        // The single-cell fast path is only valid when no large boxes exist, since those are
        // absent from the buckets.
        if (x0 == x1 && y0 == y1 && z0 == z1 && large.isEmpty())
            return cells.getOrDefault(new Cell(x0, y0, z0), List.of());
        // A query spanning over 256 cells falls back to all boxes rather than walking the grid.
        if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 256) return boxes;
        // A box in several cells is added once per cell; duplicates only repeat the same sweep
        // result.
        var out = new ArrayList<Box>(large);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            var bucket = cells.get(new Cell(x, y, z));
            if (bucket != null) out.addAll(bucket);
        }
        return out;
    }

    private record Cell(int x, int y, int z) {}
    private final Map<Cell, List<Box>> cells = new HashMap<>();
    private final List<Box> large = new ArrayList<>();

    /** Set once a {@link #move} is stopped by a floor while moving downward. */
    public boolean groundContact;

    /** Swept test of a point against a box expanded by the radius.
     *  Returns the time, axis and plane of the first contact within the motion, or null. */
    private record Hit(double time, int axis, double plane) {}

    private static Hit sweep(V3 from, V3 d, double r, Box b) {
        double tEnter = Double.NEGATIVE_INFINITY, tExit = Double.POSITIVE_INFINITY;
        double plane = 0; int bestAxis = -1;
        for (int a = 0; a < 3; a++) {
            int axis = a == 0 ? 1 : a == 1 ? 0 : 2; // test the vertical axis first
            double p = axis == 0 ? from.x() : axis == 1 ? from.y() : from.z();
            double v = axis == 0 ? d.x() : axis == 1 ? d.y() : d.z();
            double lo = (axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ) - r;
            double hi = (axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ) + r;
            // With no motion on an axis, a start outside the slab or within 1e-9 of its faces
            // means no hit, so sliding along a face is not blocked.
            if (Math.abs(v) < 1e-12) { if (p <= lo + 1e-9 || p >= hi - 1e-9) return null; continue; }
            double t0 = (lo - p) / v, t1 = (hi - p) / v;
            if (t0 > t1) { double tmp = t0; t0 = t1; t1 = tmp; }
            // The contact face is the slab face the motion heads toward: lo for positive velocity,
            // hi for negative.
            if (t0 < 0 && Math.abs((v > 0 ? lo : hi) - p) < 1e-7) t0 = 0; // resting on the boundary: treat it as a contact at t=0 so the inward motion is cancelled
            if (t0 > tEnter) { tEnter = t0; bestAxis = axis; plane = v > 0 ? lo : hi; }
            tExit = Math.min(tExit, t1);
            if (tEnter > tExit) return null;
        }
        // Contacts entered earlier than 1e-8 before the start (already penetrating) are ignored.
        if (bestAxis < 0 || tEnter < -1e-8) return null;
        if (tEnter > 1.0) return null;
        // Time here is a fraction of the step's motion: 0 is the start and 1 is the full move.
        if (tExit <= Math.max(0, tEnter) + 1e-10) return null; // a grazing edge or corner touch, not a blocking contact
        return new Hit(Math.max(0, tEnter), bestAxis, plane);
    }

    @Override
    public V3 move(V3 from, V3 target, double r) {
        V3 pos = from;
        V3 rem = target.sub(from);
        for (int iter = 0; iter < 3; iter++) {          // up to three contacts
            Hit best = null;
            for (var b : nearby(pos, pos.add(rem), r)) {
                var h = sweep(pos, rem, r, b);
                // Ties keep the first box found.
                if (h != null && (best == null || h.time < best.time)) best = h;
            }
            if (best == null) return pos.add(rem);
            double t = best.time;
            pos = pos.add(rem.mul(t));
            // Snap exactly onto the contact plane.
            pos = switch (best.axis) { case 0 -> new V3(best.plane, pos.y(), pos.z());
                                       case 1 -> new V3(pos.x(), best.plane, pos.z());
                                       default -> new V3(pos.x(), pos.y(), best.plane); };
            // This flag is only ever set here, never cleared.
            if (best.axis == 1 && rem.y() < 0) groundContact = true;
            // For example, rem (2,-4,0) hitting a floor at t=0.5 becomes (1,-2,0), then (1,0,0).
            rem = rem.mul(1 - t);
            rem = switch (best.axis) { case 0 -> new V3(0, rem.y(), rem.z());   // cancel the blocked axis …
                                       case 1 -> new V3(rem.x(), 0, rem.z());   // … and keep sliding along the rest
                                       default -> new V3(rem.x(), rem.y(), 0); };
            if (rem.length() < 1e-12) return pos;
        }
        // After three contacts any remaining motion is dropped.
        return pos;
    }
}
