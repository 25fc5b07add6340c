/*
 * Checks BlockCollider.move, which moves a position by a motion against boxes and stops the last
 * argument, here 0.1, short of the face it meets. The floor is one box whose top is at y 0.
 */
package de.fenvodex.ragdollapi.physics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class BlockColliderTest {
    private static BlockCollider floor() { return new BlockCollider(List.of(new BlockCollider.Box(-2, -1, -2, 2, 0, 2))); }

    @Test
    void aSweepStopsAtTheFaceItMeetsAndSetsGroundContactOnlyForAFloorHitFromAbove() {
        BlockCollider down = floor();
        // Falling from y 2 ends at 0.1 and sets ground contact. Rising into the bottom at -1 ends
        // at -1.1, and the side at x -2 ends at -2.1; neither sets ground contact.
        assertEquals(new V3(0, 0.1, 0), down.move(new V3(0, 2, 0), new V3(0, -3, 0), 0.1));
        assertTrue(down.groundContact);

        BlockCollider up = floor();
        assertEquals(new V3(0, -1.1, 0), up.move(new V3(0, -3, 0), new V3(0, 1, 0), 0.1));
        assertFalse(up.groundContact);

        BlockCollider side = floor();
        assertEquals(new V3(-2.1, -0.5, 0), side.move(new V3(-3, -0.5, 0), new V3(0, -0.5, 0), 0.1));
        assertFalse(side.groundContact);
    }

    @Test
    void motionIntoTheFloorSlidesAlongIt() {
        // Only the downward part is stopped, at y 0.1, while x and z move in full.
        V3 end = floor().move(new V3(0, 0.5, 0), new V3(1, -0.5, 0.5), 0.1);
        assertEquals(1, end.x(), 1e-9);
        assertEquals(0.1, end.y(), 1e-9);
        assertEquals(0.5, end.z(), 1e-9);
    }
}
