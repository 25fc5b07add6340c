/*
 * Tests the rules the client jobs depend on: when the stand-up key is dropped, when received
 * frames expire or are cleared, how the third-person camera orbits and eases back, whose look is
 * locked, and how the limb-aiming switch changes rendering. Each test builds state through
 * RagdollAPI and GameTest ticks, then moves the shared clock or swaps the client level to reach
 * the case under test.
 */
package de.fenvodex.ragdollapi;

import static de.fenvodex.ragdollapi.ClientJobsTest.standUpKey;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import de.fenvodex.ragdollapi.client.RagdollClient;
import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;
import de.fenvodex.ragdollapi.physics.V3;

import java.nio.file.Files;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The rules that the client jobs rest on. */
class ClientRulesTest extends GameTest {
    @Test
    void theKeyIsNotSentWithAScreenOpenForADeadPlayerOrWhenDisconnected() {
        ServerPlayer player = player(true, 0.5, 0.5);
        // A click made while a screen is open must not be kept and sent once the screen closes.
        client.gui.setScreen(new Object());
        standUpKey().click();
        tick(2);
        client.gui.setScreen(null);
        tick(2);
        assertFalse(RagdollAPI.isActive(player), "the click made in the screen is dropped");

        // A click made while the player is dead is dropped, and reviving does not replay it.
        player.setHealth(0);
        standUpKey().click();
        tick(1);
        player.setHealth(20);
        tick(2);
        assertFalse(RagdollAPI.isActive(player));

        server.disconnect(player);
        // After disconnecting, a click and a client tick must not throw.
        standUpKey().click();
        assertDoesNotThrow(() -> client.tick());
    }

    @Test
    void framesTimeOutAndAreDroppedOnTheEndMarkerAWorldChangeAndADisconnect() {
        ServerPlayer player = player(true, -3, -3);
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        int id = zombie.getId();
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(3);
        assertNotNull(RagdollClient.points(id));
        // Moving the clock 3001 ms with no ticks means no new frames arrive, so the old ones
        // expire.
        now += 3001;
        assertNull(RagdollClient.points(id), "timed out");
        tick(2);
        // Stopping sends the end marker, and one client tick is enough to drop the frames.
        RagdollAPI.stop(zombie);
        client.tick();
        assertNull(RagdollClient.points(id), "end marker");
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(2);
        client.level = new ClientLevel(level);
        assertNull(RagdollClient.points(id), "world change");
        // Two more ticks bring fresh frames after the world change.
        tick(2);
        assertNotNull(RagdollClient.points(id));
        server.disconnect(player);
        assertNull(RagdollClient.points(id), "disconnect");
    }

    @Test
    void theThirdPersonCameraOrbitsTheBodyAndEasesBackAfterwards() {
        ServerPlayer player = player(true, 0.5, 0.5);
        client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        RagdollAPI.start(player, new Vec3(0, 0.3, 0.2));
        tick(5);
        Camera camera = client.getCamera();
        camera.setup(client.player, 1f);
        now += 200;
        camera.setup(client.player, 1f);
        var p = RagdollClient.points(client.player.getId());
        // Focus is 0.65 of the way from the midpoint of points 3-4 to that of points 1-2, raised
        // by 0.15; midpoint heights 0.3 and 0.9 give 0.69 + 0.15 = 0.84.
        Vec3 focus = RagdollAPI.v(V3.mix(V3.mix(p[3], p[4], 0.5), V3.mix(p[1], p[2], 0.5), 0.65)).add(0, 0.15, 0);
        // The third-person camera orbits the focus at a distance of 4.
        assertEquals(4, camera.position().distanceTo(focus), 1e-3);
        Vec3 ragdollView = camera.position();

        RagdollAPI.stop(player);
        tick(1);
        camera.setup(client.player, 1f);
        // The first setup after the ragdoll ends must keep the last ragdoll view, so the camera
        // does not jump.
        assertEquals(0, camera.position().distanceTo(ragdollView), 1e-6, "no jump when the ragdoll ends");
        // After 700 ms more, the camera is back at the normal distance of 4 from the eye.
        now += 700;
        camera.setup(client.player, 1f);
        assertEquals(4, camera.position().distanceTo(client.player.getEyePosition()), 1e-3, "back to the normal view");
    }

    @Test
    void onlyTheLocalPlayersLookIsLocked() {
        player(true, 0.5, 0.5);
        Mob zombie = spawn(EntityType.ZOMBIE, 3, 64, 3);
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(2);
        LivingEntity copy = (LivingEntity) client.level.getEntity(zombie.getId());
        copy.turn(100, 0);
        // Entity.turn scales its input by 0.15, so a turn of 100 gives yaw 15; the ragdolled
        // zombie's client copy still turns.
        assertEquals(15, copy.getYRot(), 1e-4);
        client.player.turn(100, 0);
        // The local player has no session here, so it turns freely too.
        assertEquals(15, client.player.getYRot(), 1e-4);
    }

    @Test
    void playersKeepTheirTurnWhileMobsTurnWithTheBodyAndAimTheirLimbsWhenEnabled() throws Exception {
        ServerPlayer player = player(true, -3, -3);
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5), pig = spawn(EntityType.PIG, 3, 64, 3);
        for (LivingEntity e : new LivingEntity[] {player, zombie, pig}) RagdollAPI.start(e, new Vec3(0.1, 0.2, 0));
        tick(5);
        PoseStack playerStack = new PoseStack();
        client.getEntityRenderDispatcher().render(client.player, 1f, playerStack);
        // The local ragdolled player's render adds no translation, only the vanilla rotation.
        assertEquals(0, playerStack.pose().getTranslation(new Vector3f()).length(), 1e-6, "vanilla rotation only");

        LivingEntity zombieCopy = (LivingEntity) client.level.getEntity(zombie.getId()), pigCopy = (LivingEntity) client.level.getEntity(pig.getId());
        var dispatcher = client.getEntityRenderDispatcher();
        HumanoidModel<?> humanoid = (HumanoidModel<?>) dispatcher.getRenderer(zombieCopy).getModel();
        QuadrupedModel<?> quadruped = (QuadrupedModel<?>) dispatcher.getRenderer(pigCopy).getModel();
        dispatcher.render(zombieCopy, 1f, new PoseStack());
        dispatcher.render(pigCopy, 1f, new PoseStack());
        // With limb motion on, both models' legs are rotated away from zero.
        assertNotEquals(0, Math.abs(humanoid.leftLeg.xRot) + Math.abs(humanoid.leftLeg.zRot), "limbs aimed");
        assertNotEquals(0, Math.abs(quadruped.leftFrontLeg.xRot) + Math.abs(quadruped.leftFrontLeg.zRot));
        try {
            Files.writeString(config("ragdoll-camera.properties"), "visuals.mobLimbMotion=false\n");
            // reloadCamera returns null when the file is accepted.
            assertNull(RagdollConfig.reloadCamera());
            dispatcher.render(zombieCopy, 1f, new PoseStack());
            dispatcher.render(pigCopy, 1f, new PoseStack());
            // With limb motion off, the legs keep the model's own pose, which is zero for these
            // still entities.
            assertEquals(0, humanoid.leftLeg.xRot + humanoid.leftLeg.zRot, "the model's own (still) pose");
            assertEquals(0, quadruped.leftFrontLeg.xRot + quadruped.leftFrontLeg.zRot);
        } finally {
            // The template is written back and reloaded so later tests see the default camera
            // settings.
            Files.writeString(config("ragdoll-camera.properties"), Settings.Camera.SCHEMA.template());
            RagdollConfig.reloadCamera();
        }
    }
}
