/*
 * Settles a Body on a floor for 120 ticks to get a lying pose, then checks StandUpMotion.sample at
 * the start and at the end of duration.
 */
package de.fenvodex.ragdollapi.physics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class StandUpMotionTest {
    @Test
    void fromALyingPoseItEndsStandingOnTheTargetFeetAtItsDuration() {
        Body body = new Body(new V3(0, 0.5, 0), 0, new V3(0, 0, 0.3));
        BlockCollider floor = new BlockCollider(List.of(new BlockCollider.Box(-20, -1, -20, 20, 0, 20)));
        for (int tick = 0; tick < 120; tick++) body.step(floor);
        V3[] lying = body.snapshot();
        assertTrue(lying[Body.HEAD].y() < 0.5, "lying");
        V3 feet = new V3(1, 0, 1);

        // With a last argument of 0 the lying pose comes back unchanged. At the full duration the
        // head is at 1.75, both feet are 0.15 high at the target z of 1, and the left foot is 0.15
        // short of the target x.
        assertArrayEquals(lying, StandUpMotion.sample(lying, feet, 0, 1, 1, 0));
        V3[] standing = StandUpMotion.sample(lying, feet, 0, 1, 1, StandUpMotion.duration(lying, 0));
        assertEquals(1.75, standing[Body.HEAD].y(), 1e-6);
        for (int foot : new int[] {Body.LFOOT, Body.RFOOT}) {
            assertEquals(0.15, standing[foot].y(), 1e-6);
            assertEquals(1, standing[foot].z(), 1e-6);
        }
        assertEquals(0.85, standing[Body.LFOOT].x(), 1e-6);
    }
}
