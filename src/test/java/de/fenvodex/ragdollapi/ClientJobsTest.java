/*
 * Tests each client-side job of the mod against the live game: loading writes the camera file and
 * registers the stand-up key, the key sends a request, the camera file reloads, frames arrive and
 * are interpolated, the camera follows the head, rendering poses bodies, and the eye and turning
 * follow the ragdoll. Each test joins a player, starts ragdolls through RagdollAPI, and ticks
 * server and client together. Several tests then move GameTest's shared clock without ticking, so
 * the client's interpolation and camera easing can be read at a chosen moment.
 */
package de.fenvodex.ragdollapi;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import de.fenvodex.ragdollapi.client.RagdollClient;
import de.fenvodex.ragdollapi.client.RagdollRenderState;
import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;
import de.fenvodex.ragdollapi.physics.V3;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** One test for each client job, through the mod as the game joins it. */
class ClientJobsTest extends GameTest {
    /**
     * The key is found by its translation name; orElseThrow fails the calling test when no such
     * key is registered.
     */
    static KeyMapping standUpKey() {
        return Minecraft.getInstance().options.keyMappings.stream().filter(k -> k.getName().equals("key.ragdoll_physics_api.stand_up")).findFirst().orElseThrow();
    }

    @Test
    void clientLoadWritesTheCameraFileAndRegistersTheStandUpKey() throws Exception {
        // Loading the client must write the camera file as exactly the schema's template text.
        assertEquals(Settings.Camera.SCHEMA.template(), Files.readString(config("ragdoll-camera.properties")));
        assertNotNull(standUpKey());
        // The language file must name the key so the controls screen can show it; a missing
        // resource leaves lang null and fails the test.
        try (InputStream lang = getClass().getClassLoader().getResourceAsStream("assets/ragdoll_physics_api/lang/en_us.json")) {
            assertTrue(new String(lang.readAllBytes(), StandardCharsets.UTF_8).contains("\"key.ragdoll_physics_api.stand_up\""));
        }
    }

    @Test
    void theStandUpKeySendsTheRequest() {
        ServerPlayer player = player(true, 0.5, 0.5);
        // Two ticks are enough for the client to send the request and for the server to start a
        // session from it.
        client.options.press(82); // R, the default key
        tick(2);
        assertTrue(RagdollAPI.isActive(player));
        // The manual flag marks a session that the player's own request started.
        assertTrue(RagdollAPI.SESSIONS.get(player).manual);
    }

    @Test
    void ragdollCameraReloadsTheCameraFileAndKeepsTheOldValuesOnError() throws Exception {
        player(true, 0.5, 0.5);
        try {
            // A value of 6 is accepted, and chat returns 1 on success.
            Files.writeString(config("ragdoll-camera.properties"), "camera.thirdPersonDistance=6\n");
            assertEquals(1, client.chat("/ragdollcamera reload", m -> messages.add(m.getString())));
            assertEquals("Ragdoll camera settings reloaded.", messages.getLast());
            assertEquals(6.0, RagdollConfig.camera(Settings.Camera.DISTANCE));
            Files.writeString(config("ragdoll-camera.properties"), "camera.thirdPersonDistance=13\n");
            // A value of 13 is refused with 0, and the message names the key while the earlier 6
            // stays in force.
            assertEquals(0, client.chat("/ragdollcamera reload", m -> messages.add(m.getString())));
            assertTrue(messages.getLast().startsWith("Camera config unchanged: camera.thirdPersonDistance"));
            assertEquals(6.0, RagdollConfig.camera(Settings.Camera.DISTANCE));
        } finally {
            // The config directory is shared by every test in the JVM, so the template is written
            // back and reloaded for the tests that follow.
            Files.writeString(config("ragdoll-camera.properties"), Settings.Camera.SCHEMA.template());
            RagdollConfig.reloadCamera();
        }
    }

    @Test
    void framesArriveAndAreShownAboutTwoTicksLateInterpolated() {
        // The player stands apart at -3 -3, so the client receives the zombie's frames without
        // either body touching the other.
        player(true, -3, -3);
        // Spawned at y 66, two blocks above the floor top, so the zombie is still falling while
        // the heads are recorded.
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 66, 0.5);
        RagdollAPI.start(zombie, new Vec3(0.1, 0, 0));
        List<Double> heads = new java.util.ArrayList<>();
        // Each entry is the server's head height after one more tick.
        for (int i = 0; i < 6; i++) {
            tick(1);
            heads.add(RagdollAPI.head(zombie).y);
        }
        double shown = RagdollClient.points(zombie.getId())[0].y();
        // The client shows frames about two ticks behind, so while falling the shown height lies
        // below the height two ticks before the last sample and above the later ones.
        assertTrue(shown < heads.get(2) && shown > heads.get(4), "falling, shown 100 ms late: " + shown + " " + heads);
        // Moving the clock back 25 ms, half a tick, must give a higher point that equals no
        // recorded frame, so it is blended between two frames.
        now -= 25;
        double earlier = RagdollClient.points(zombie.getId())[0].y();
        assertTrue(earlier > shown && !heads.contains(earlier), "between two frames");
    }

    @Test
    void theFirstPersonCameraFollowsTheHead() {
        player(true, 0.5, 0.5);
        RagdollAPI.start(server.getPlayers().getFirst(), new Vec3(0, 0.3, 0.2));
        tick(5);
        Camera camera = client.getCamera();
        // The first setup records the forward direction before the clock moves.
        camera.setup(client.player, 1f);
        Vector3f vanillaForward = camera.rotation().transform(new Vector3f(0, 0, -1));
        // After 200 ms more with no tick, the camera must sit exactly on point 0 of the client
        // frames.
        now += 200;
        camera.setup(client.player, 1f);
        assertEquals(0, camera.position().distanceTo(RagdollAPI.v(RagdollClient.points(client.player.getId())[0])), 1e-6);
        // A change of more than 0.01 in the forward vector shows the view turned with the body.
        assertTrue(camera.rotation().transform(new Vector3f(0, 0, -1)).distance(vanillaForward) > 0.01, "turned with the body");
    }

    @Test
    void renderingPosesTheRagdolledPlayerAndTurnsAndAimsTheMob() {
        player(true, -3, -3);
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 65, 0.5);
        RagdollAPI.start(zombie, new Vec3(0.2, 0.2, 0));
        RagdollAPI.start(server.getPlayers().getFirst(), new Vec3(0, 0.2, 0.2));
        tick(5);
        LivingEntity copy = (LivingEntity) client.level.getEntity(zombie.getId());
        PoseStack stack = new PoseStack();
        // The dispatcher returns the render state and leaves the model transform in the stack.
        LivingEntityRenderState state = client.getEntityRenderDispatcher().render(copy, 1f, stack);
        V3[] points = RagdollClient.points(zombie.getId());
        // The render state carries the same points the client received for this entity.
        assertArrayEquals(points, ((RagdollRenderState) state).ragdoll$points());
        // Center is the midpoint of the midpoints of points 1-2 and 3-4; with those at y 1.4 and
        // 0.8 it lies at 1.1.
        V3 center = V3.mix(V3.mix(points[1], points[2], 0.5), V3.mix(points[3], points[4], 0.5), 0.5);
        // Half the bounding box height up in model space, transformed by the stack, gives where
        // the model's middle is drawn.
        Vector3f middle = stack.pose().transformPosition(new Vector3f(0, state.boundingBoxHeight / 2, 0));
        assertEquals(center.sub(new V3(state.x, state.y, state.z)).y(), middle.y, 1e-5, "the model's middle on the body's center");
        assertEquals(center.x() - state.x, middle.x, 1e-5);
        // The walk animation is stopped while ragdolled.
        assertEquals(0, state.walkAnimationSpeed);

        client.getEntityRenderDispatcher().render(client.player, 1f, new PoseStack());
        PlayerModel model = (PlayerModel) client.getEntityRenderDispatcher().getRenderer(client.player).getModel();
        V3[] body = RagdollClient.points(client.player.getId());
        V3 shoulders = V3.mix(body[1], body[2], 0.5);
        // Body offset is (1.501 minus the shoulders' height above the feet) times 16; shoulders
        // 1.0 above the feet give 0.501 × 16 = 8.016.
        assertEquals((1.501 - (shoulders.y() - client.player.position().y)) * 16, model.body.y, 1e-3);
        assertEquals(0, model.leftSleeve.xRot);
    }

    @Test
    void theClientEyeIsAtTheHeadAndTheLocalPlayerCannotTurn() {
        player(true, 0.5, 0.5);
        RagdollAPI.start(server.getPlayers().getFirst(), new Vec3(0, 0.2, 0.2));
        tick(4);
        Entity eye = client.player;
        // The client eye must sit at the height of point 0 of the frames.
        assertEquals(RagdollAPI.v(RagdollClient.points(eye.getId())[0]).y, eye.getEyePosition().y);
        assertEquals(RagdollClient.points(eye.getId())[0].y(), eye.getEyeY());
        float yaw = client.player.getYRot();
        // Turning is ignored while the local player is ragdolled.
        client.player.turn(100, 0);
        assertEquals(yaw, client.player.getYRot());
        // A new client level drops all frames, so the points are gone at once.
        client.level = new ClientLevel(level);
        assertNull(RagdollClient.points(eye.getId()));
        // One client tick after the frames are gone, turning works again.
        client.tick();
        client.player.turn(100, 0);
        assertNotEquals(yaw, client.player.getYRot());
    }
}
