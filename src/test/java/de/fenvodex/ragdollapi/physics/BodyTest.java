/*
 * Runs Body against a flat floor and checks settling, kicks, sleep and waking. Each test starts
 * from restingBody, a body built at y 0.5 and stepped 200 ticks.
 */
package de.fenvodex.ragdollapi.physics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class BodyTest {
    /**
     * One box from -20 to 20 in x and z, with its top face at y 0.
     */
    private static final BlockCollider FLOOR = new BlockCollider(List.of(new BlockCollider.Box(-20, -1, -20, 20, 0, 20)));

    private static Body restingBody() {
        Body body = new Body(new V3(0, 0.5, 0), 0, new V3(0.05, 0, 0));
        for (int tick = 0; tick < 200; tick++) body.step(FLOOR);
        return body;
    }

    @Test
    void fallsOntoTheFloorAndRestsThere() {
        Body body = restingBody();
        // Settled means every point lies between 0.1 and 0.5, speed is under 0.01 and joint error
        // is under 0.05.
        for (V3 point : body.snapshot()) assertTrue(point.y() > 0.1 && point.y() < 0.5, "point on the floor: " + point);
        assertTrue(body.speed() < 0.01);
        assertTrue(body.maxJointError() < 0.05);
    }

    @Test
    void aKickMovesTheBody() {
        Body body = restingBody();
        double before = body.center().x();
        // A kick of 0.4 along x must move the center more than half a block in 5 ticks, and a NaN
        // kick throws.
        body.kick(new V3(0.4, 0.3, 0));
        for (int tick = 0; tick < 5; tick++) body.step(FLOOR);
        assertTrue(body.center().x() > before + 0.5);
        assertThrows(IllegalArgumentException.class, () -> body.kick(new V3(Double.NaN, 0, 0)));
    }

    @Test
    void sleepsWhenQuietAndWakesWhenPulledOrWhenItsSupportGoes() {
        Body body = restingBody();
        assertTrue(body.sleeping());
        body.pullToward(body.center().add(new V3(0, 2, 0)));
        assertFalse(body.sleeping());

        Body unsupported = restingBody();
        double y = unsupported.center().y();
        // A collider with no boxes stands for lost support: one step must wake the body and lower
        // its center.
        unsupported.step(new BlockCollider(List.of()));
        assertFalse(unsupported.sleeping());
        assertTrue(unsupported.center().y() < y);
    }
}
