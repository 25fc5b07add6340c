/*
 * Checks FrameBuffer, which stores 9-point frames added with a time and a tick number and samples
 * them at a later time, blending between neighbouring frames.
 */
package de.fenvodex.ragdollapi.physics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FrameBufferTest {
    private static V3[] at(double x) {
        V3[] points = new V3[9];
        Arrays.fill(points, new V3(x, 0, 0));
        return points;
    }

    @Test
    void interpolatesBetweenFramesOnTheirTickTimes() {
        FrameBuffer buffer = new FrameBuffer();
        buffer.add(1000, 10, at(0));
        buffer.add(1050, 11, at(1));
        // 1125 minus the 100 passed with it is 1025, halfway between the frames at 1000 and 1050,
        // so x is 0.5. Times before the first frame or after the last give that frame.
        assertEquals(0.5, buffer.sample(1125, 100)[4].x(), 1e-9);
        assertEquals(0, buffer.sample(900, 0)[4].x());
        assertEquals(1, buffer.sample(5000, 0)[4].x());
        assertEquals(1050, buffer.lastReceived());
    }

    @Test
    void aLowerTickRestartsTheStream() {
        FrameBuffer buffer = new FrameBuffer();
        buffer.add(1000, 10, at(0));
        buffer.add(1050, 11, at(1));
        // Tick 2 after tick 11 starts the stream over, so even a time before the new frame's
        // arrival gives that frame.
        buffer.add(1100, 2, at(7));
        assertEquals(7, buffer.sample(1000, 0)[0].x());
    }

    @Test
    void aGapIsBridgedByHoldingTheLastFrame() {
        FrameBuffer buffer = new FrameBuffer();
        buffer.add(1000, 10, at(0));
        // The ticks are eight apart. At 1300 the first frame is held, and 1375 gives 0.5, halfway
        // between 1350 and 1400; this fits a blend over the last 50, one tick's spacing in the
        // first test.
        buffer.add(1400, 18, at(1));
        assertEquals(0, buffer.sample(1300, 0)[0].x());
        assertEquals(0.5, buffer.sample(1375, 0)[0].x(), 1e-9);
    }

    @Test
    void nonFiniteOrIncompleteFramesAreDropped() {
        FrameBuffer buffer = new FrameBuffer();
        buffer.add(1000, 10, at(0));
        V3[] broken = at(5);
        // A NaN point or a frame of only 8 points is dropped, so lastReceived stays at 1000. An
        // empty buffer samples null.
        broken[3] = new V3(Double.NaN, 0, 0);
        buffer.add(1050, 11, broken);
        buffer.add(1100, 12, Arrays.copyOf(at(5), 8));
        assertEquals(0, buffer.sample(2000, 0)[0].x());
        assertEquals(1000, buffer.lastReceived());
        assertNull(new FrameBuffer().sample(0, 0));
    }
}
