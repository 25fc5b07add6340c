/*
 * Blends the camera between a live vanilla pose and a ragdoll pose across repeated sample calls,
 * keeping the last output pose as state. While a ragdoll pose is given, rotation is smoothed
 * exponentially and position eases in from the entry point over 180 ms. Once it stops, the pose
 * eases back to vanilla over returnTime, and then sample returns null.
 */
package de.fenvodex.ragdollapi.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Continuous camera state machine. Vanilla's camera is replaced while a ragdoll
 * is active, then eased back to a live vanilla pose on exit.
 */
public final class CameraEase {
    public record Pose(Vec3 position, Quaternionf rotation) {
    }

    /**
     * Last pose returned, with its position replaced by recordPosition; null when idle.
     */
    private Pose last;
    private Pose recovery;
    private Vec3 entryPosition;
    private Vec3 returnOffset;
    private long lastTime;
    private long entered;
    /**
     * Start time of the return to vanilla, or -1 when not returning.
     */
    private long recoveringAt = -1;
    private boolean active;

    public void recordPosition(Vec3 position) {
        if (last != null) {
            last = new Pose(position, last.rotation());
        }
    }

    public Pose sample(Vec3 vanilla, Quaternionf vanillaRotation, Vec3 ragdoll, Quaternionf ragdollRotation,
                       long now, double smoothing, double returnTime) {
        if (ragdoll != null) {
            if (!active) {
                // Re-entering during a return keeps the current pose, so the camera does not jump
                // to vanilla first.
                if (recoveringAt < 0 || last == null) {
                    last = new Pose(vanilla, new Quaternionf(vanillaRotation));
                }
                entryPosition = last.position();
                lastTime = now;
                entered = now;
                recoveringAt = -1;
            }

            double dt = Math.clamp(now - lastTime, 0, 250);
            // Independent of frame rate: with smoothing 100 and a 50 ms step, alpha is 1 - e^-0.5,
            // about 0.39.
            float alpha = smoothing <= 0 ? 1f : (float) (1.0 - Math.exp(-dt / smoothing));
            Quaternionf stabilized = new Quaternionf(last.rotation()).slerp(ragdollRotation, alpha);

            double entry = Math.clamp((now - entered) / 180.0, 0, 1);
            Vec3 position = entry < 1 ? entryPosition.lerp(ragdoll, ease(entry)) : ragdoll;
            last = new Pose(position, stabilized);
            lastTime = now;
            active = true;
            return last;
        }

        if (active) {
            active = false;
            recoveringAt = now;
            recovery = last;
            // The offset is relative to vanilla, so the camera follows vanilla movement while the
            // gap shrinks.
            returnOffset = last.position().subtract(vanilla);
        }
        if (recoveringAt < 0) {
            return null;
        }
        double t = Math.clamp((now - recoveringAt) / returnTime, 0, 1);
        if (t >= 1) {
            recoveringAt = -1;
            last = null;
            return null;
        }
        float eased = (float) ease(t);
        last = new Pose(vanilla.add(returnOffset.scale(1f - eased)),
                new Quaternionf(recovery.rotation()).slerp(vanillaRotation, eased));
        return last;
    }

    /**
     * Smootherstep with zero slope at both ends; ease(0.5) is 0.5.
     */
    private static double ease(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }
}
