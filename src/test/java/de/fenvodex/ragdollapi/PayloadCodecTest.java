/*
 * Round-trips the two network payloads through their codecs on one FriendlyByteBuf: a ragdoll
 * frame with nine points, the end marker with age -1 and no points, and the stand-up request. Each
 * check also requires that decoding consumes exactly the bytes that were written.
 */
package de.fenvodex.ragdollapi;

import static org.junit.jupiter.api.Assertions.*;

import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    @Test
    void framesRoundTripWithNinePointsAndTheEndMarkerWithNone() {
        V3[] points = new V3[9];
        // Negative, fractional and large coordinates check that each value comes back exactly.
        for (int i = 0; i < 9; i++) points[i] = new V3(i, -i * 0.5, 1e9 + i);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        RagdollFrame.CODEC.encode(buffer, new RagdollFrame(300, 12, points));
        // The end marker is written after the frame into the same buffer, so the first decode must
        // stop exactly at the frame's end.
        RagdollFrame.CODEC.encode(buffer, new RagdollFrame(7, -1, new V3[0]));
        RagdollFrame frame = RagdollFrame.CODEC.decode(buffer);
        assertEquals(300, frame.entityId());
        assertEquals(12, frame.age());
        assertArrayEquals(points, frame.points());
        RagdollFrame end = RagdollFrame.CODEC.decode(buffer);
        assertEquals(7, end.entityId());
        assertEquals(-1, end.age());
        assertEquals(0, end.points().length);
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void theStandUpRequestCarriesNoBytes() {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        StandUpRequest.CODEC.encode(buffer, new StandUpRequest());
        // The request has no fields, so any decoded instance must equal a new one and no bytes
        // remain.
        assertEquals(new StandUpRequest(), StandUpRequest.CODEC.decode(buffer));
        assertEquals(0, buffer.readableBytes());
    }
}
