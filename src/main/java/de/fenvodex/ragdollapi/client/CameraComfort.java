package de.fenvodex.ragdollapi.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pure camera helpers.
 */
public final class CameraComfort {
    private CameraComfort() {
    }

    /**
     * Keeps the horizon steady in first person by removing only the simulation's
     * roll, leaving pitch and yaw intact. The residual scales between
     * {@code 0} and {@code 1} while remaining spherically interpolated.
     */
    public static Quaternionf roll(Quaternionf simulated, float amount) {
        // An amount of 1 or more keeps the full simulated roll and returns a copy rather than the
        // input.
        if (amount >= 1f) {
            return new Quaternionf(simulated);
        }
        Vector3f forward = simulated.transform(new Vector3f(0, 0, -1));
        float yaw = (float) Math.atan2(-forward.x, forward.z);
        float pitch = (float) Math.asin(Math.clamp(-forward.y, -1f, 1f));
        // Same facing with zero roll. Amount 0 gives this level pose, and 0.5 keeps about half the
        // roll.
        Quaternionf level = new Quaternionf().rotationYXZ((float) Math.PI - yaw, -pitch, 0f);
        return level.slerp(simulated, amount);
    }
}
