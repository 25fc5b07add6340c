/*
 * Buffers up to 32 timed snapshots and replays them a fixed delay behind the caller's clock,
 * blending linearly between the two samples on either side of the requested time. The tick-based
 * add turns each tick into a local time through a smoothed clock offset, then passes the snapshot
 * to the timed add; sample only reads.
 */
package de.fenvodex.ragdollapi.physics;

import java.util.ArrayList;
import java.util.Arrays;

/** Time-buffered snapshots compensate network jitter without inventing motion. */
public final class FrameBuffer {
    private record Sample(long time, V3[] points) {}
    private final ArrayList<Sample> samples = new ArrayList<>();
    private long lastReceived;
    private int lastTick = -1;
    private double clockOffset;

    public void add(long received, int tick, V3[] points) {
        if (points.length != Body.COUNT || Arrays.stream(points).anyMatch(p -> !p.finite())) return;
        if (tick == lastTick) return;
        if (tick < lastTick) { samples.clear(); lastTick = -1; }
        // The first tick after a reset sets the offset. Each later tick moves it by 5% of the
        // error, by at most 2. Example: tick 10 received at 1000 gives an offset of 500. Tick 11
        // at 1060 is expected at 1050, so the offset becomes 500.5.
        if (lastTick < 0) clockOffset = received - tick * 50.0;
        else clockOffset += Math.clamp((received - (clockOffset + tick * 50.0)) * 0.05, -2.0, 2.0);
        lastTick = tick;
        add(Math.round(clockOffset + tick * 50.0), points);
        lastReceived = received;
    }

    public long lastReceived() { return lastReceived; }
    public void add(long time, V3[] points) {
        if (points.length == 0 || Arrays.stream(points).anyMatch(p -> !p.finite())) return;
        // A snapshot with a different point count cannot be blended with older ones, so the
        // history starts again.
        if (!samples.isEmpty() && points.length != samples.getLast().points.length) samples.clear();
        lastReceived = time;
        // Times are kept strictly increasing, so the divisor in sample is never zero.
        if (!samples.isEmpty() && time <= samples.getLast().time) time = samples.getLast().time + 1;
        // Bridge moderate network gaps instead of interpolating across multiple seconds.
        if (!samples.isEmpty() && time - samples.getLast().time > 150) samples.add(new Sample(time - 50, samples.getLast().points));
        samples.add(new Sample(time, points.clone()));
        while (samples.size() > 32) samples.removeFirst();
    }

    public V3[] sample(long now, int delay) {
        if (samples.isEmpty()) return null;
        long time = now - delay;
        Sample a = samples.getFirst();
        // Before the oldest sample or after the newest, the nearest snapshot is copied and
        // returned instead of being extrapolated.
        if (time <= a.time) return a.points.clone();
        for (int n = 1; n < samples.size(); n++) {
            Sample b = samples.get(n);
            if (time <= b.time) {
                double t = (double) (time - a.time) / (b.time - a.time);
                V3[] result = new V3[a.points.length];
                for (int i = 0; i < result.length; i++) result[i] = V3.mix(a.points[i], b.points[i], t);
                return result;
            }
            a = b;
        }
        return a.points.clone();
    }
}
