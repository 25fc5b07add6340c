/*
 * Drives the mod's server jobs in a test game from GameTest: each test spawns entities, starts
 * sessions through RagdollAPI, advances with tick, then checks the queries, the entity's own state
 * and what RagdollClient received. Inner state such as sleep, display or recoveryTick is read
 * straight from RagdollAPI.SESSIONS. The config tests run /ragdollconfig and read the replies from
 * messages.
 */
package de.fenvodex.ragdollapi;

import static org.junit.jupiter.api.Assertions.*;

import de.fenvodex.ragdollapi.client.RagdollClient;
import de.fenvodex.ragdollapi.config.ConfigFile;
import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;
import de.fenvodex.ragdollapi.physics.V3;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** One test for each server job, through the mod as the game joins it. */
class ServerJobsTest extends GameTest {
    /**
     * Midpoint of snapshot points 3 and 4 as a Vec3; the tests treat it as the body's center.
     */
    private static Vec3 center(List<V3> points) { return RagdollAPI.v(V3.mix(points.get(3), points.get(4), 0.5)); }

    /**
     * The written file must equal the template exactly, and MAX_ACTIVE must read its default of
     * 128.
     */
    @Test
    void loadWritesTheSettingsFileFromItsTemplate() throws Exception {
        assertEquals(Settings.Physics.SCHEMA.template(), Files.readString(config("ragdoll-physics.properties")));
        assertEquals(128, RagdollConfig.physics(Settings.Physics.MAX_ACTIVE));
    }

    /**
     * Navigation gets a target first so that isDone can show that start stopped it. The dragon is
     * refused with false, while a NaN impulse throws instead.
     */
    @Test
    void startTakesAnEligibleMobOverAndRefusesTheDragon() {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        zombie.getNavigation().moveTo(5, 64, 5, 1);
        assertTrue(RagdollAPI.start(zombie, new Vec3(0, 0.2, 0)));
        assertTrue(RagdollAPI.isActive(zombie));
        assertTrue(zombie.isNoGravity());
        assertTrue(zombie.getNavigation().isDone());
        assertFalse(RagdollAPI.start(spawn(EntityType.ENDER_DRAGON, 0, 64, 0), Vec3.ZERO));
        assertThrows(IllegalArgumentException.class, () -> RagdollAPI.start(spawn(EntityType.PIG, 2, 64, 2), new Vec3(Double.NaN, 0, 0)));
    }

    /**
     * The zombie falls seven blocks onto the floor at y 64. The entity's y must track the body at
     * center y minus 1.95 / 6 = 0.325, the zombie's height over six. The nearby player is the
     * viewer whose client must hold the points.
     */
    @Test
    void eachTickTheBodyFallsLandsWithDamageCarriesTheEntityAndIsSentToViewers() {
        player(true, -3, -3);
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 71, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(30);
        List<V3> points = RagdollAPI.snapshot(zombie);
        for (V3 p : points) assertTrue(p.y() > 64 && p.y() < 64.7, "on the floor: " + p);
        assertTrue(zombie.getHealth() < 20, "landing damage");
        assertEquals(center(points).y - 1.95 / 6, zombie.position().y, 1e-6);
        assertNotNull(RagdollClient.points(zombie.getId()));
    }

    @Test
    void aBodyAtRestSleeps() {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        // 55 quiet ticks must put the body to sleep.
        tick(55);
        assertTrue(RagdollAPI.SESSIONS.get(zombie).body.sleeping());
    }

    @Test
    void iceLetsABodySlideFartherThanStone() {
        // Both get the same push along z. After 40 ticks the body at x 7.5, on ice by the test's
        // name, must lead by more than a block.
        Mob onStone = spawn(EntityType.ZOMBIE, 1.5, 64, -4.5), onIce = spawn(EntityType.ZOMBIE, 7.5, 64, -4.5);
        RagdollAPI.start(onStone, new Vec3(0, 0.1, 0.3));
        RagdollAPI.start(onIce, new Vec3(0, 0.1, 0.3));
        tick(40);
        assertTrue(center(RagdollAPI.snapshot(onIce)).z > center(RagdollAPI.snapshot(onStone)).z + 1);
    }

    @Test
    void aBodyFloatsInWaterAndRecoversSwimming() {
        Mob zombie = spawn(EntityType.ZOMBIE, -8, 62.3, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        // No point may sink to 61.5, which the message calls the pool's floor. After 80 ticks in
        // all, the mob recovers in the swimming pose.
        tick(40);
        for (V3 p : RagdollAPI.snapshot(zombie)) assertTrue(p.y() > 61.5, "afloat above the pool's floor: " + p);
        tick(40);
        assertFalse(RagdollAPI.isActive(zombie));
        assertEquals(Pose.SWIMMING, zombie.getPose());
    }

    @Test
    void aMobRecoversStandingOnTheFloor() {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        RagdollAPI.start(zombie, new Vec3(0.1, 0.2, 0));
        // 80 ticks must end the session with gravity back, the pose standing and the feet on y 64.
        tick(80);
        assertFalse(RagdollAPI.isActive(zombie));
        assertFalse(zombie.isNoGravity());
        assertEquals(Pose.STANDING, zombie.getPose());
        assertEquals(64, zombie.position().y, 1e-9);
    }

    @Test
    void aPlayerStandsUpThroughTheAnimation() {
        ServerPlayer player = player(true, 0.5, 0.5);
        RagdollAPI.start(player, new Vec3(0, 0.2, 0.1));
        assertEquals(Pose.SWIMMING, player.getPose());
        boolean animated = false;
        // Ticks until the session ends, at most 200. animated notes whether any tick with a live
        // session had a display set.
        for (int i = 0; i < 200 && RagdollAPI.isActive(player); i++) {
            tick(1);
            animated |= RagdollAPI.isActive(player) && RagdollAPI.SESSIONS.get(player).display != null;
        }
        assertTrue(animated);
        assertFalse(RagdollAPI.isActive(player));
        assertEquals(Pose.STANDING, player.getPose());
        assertEquals(64, player.position().y, 1e-9);
    }

    @Test
    void theStandUpRequestStartsAManualSessionThatStandsUpOnceRequested() {
        ServerPlayer player = player(true, 0.5, 0.5);
        // With no session, the request starts a manual one. A second request after 20 ticks
        // returns false but is queued, and it sets recoveryTick 40 ticks later.
        assertTrue(RagdollAPI.requestStandUp(player));
        assertTrue(RagdollAPI.SESSIONS.get(player).manual);
        tick(20);
        assertFalse(RagdollAPI.requestStandUp(player), "too early: the request is queued");
        tick(40);
        assertTrue(RagdollAPI.SESSIONS.get(player).recoveryTick >= 0, "the queued request fires after the delay");
        tick(60);
        assertFalse(RagdollAPI.isActive(player));
    }

    @Test
    void aGrabPullsTheBodyAndTheReleaseThrowsIt() {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        Vec3 target = new Vec3(0.5, 67, 0.5);
        // Fifteen per-tick pulls bring the center within 0.5 of a point three blocks up, so its x
        // lies between 0 and 1. A throw of 0.5 along x must then carry it past 1.5 in three ticks.
        for (int i = 0; i < 15; i++) {
            assertTrue(RagdollAPI.pullToward(zombie, target));
            tick(1);
        }
        assertEquals(0, center(RagdollAPI.snapshot(zombie)).distanceTo(target), 0.5);
        assertFalse(RagdollAPI.pullToward(zombie, target.add(0, 20, 0)), "out of reach");
        RagdollAPI.releaseControl(zombie, new Vec3(0.5, 0, 0));
        tick(3);
        assertTrue(center(RagdollAPI.snapshot(zombie)).x > 1.5);
    }

    @Test
    void queriesShowTheBodyAndStopEndsIt() {
        player(true, -3, -3);
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5), pig = spawn(EntityType.PIG, 3, 64, 3);
        RagdollAPI.start(zombie, Vec3.ZERO);
        RagdollAPI.start(pig, Vec3.ZERO);
        // After two ticks there are 9 points, and point 0 is at the head's height. stop clears the
        // queries, restores gravity and puts the zombie at y 64. One tick later the client's
        // points are gone.
        tick(2);
        List<V3> points = RagdollAPI.snapshot(zombie);
        assertEquals(9, points.size());
        assertEquals(RagdollAPI.v(points.get(0)).y, RagdollAPI.head(zombie).y);
        RagdollAPI.stop(zombie);
        assertFalse(RagdollAPI.isActive(zombie));
        assertEquals(List.of(), RagdollAPI.snapshot(zombie));
        assertNull(RagdollAPI.head(zombie));
        assertFalse(zombie.isNoGravity());
        assertEquals(64, zombie.position().y, 1e-9, "put on its feet");
        tick(1);
        assertNull(RagdollClient.points(zombie.getId()), "the end marker reached the client");
        RagdollAPI.stopAll();
        assertFalse(RagdollAPI.isActive(pig));
    }

    @Test
    void ragdollConfigChecksShowsStatusAndReloads() throws Exception {
        // check and status return 1. Turning manual.enabled off through settings must also end the
        // running ragdoll, which the message ascribes to the reload.
        assertEquals(1, command(2, "/ragdollconfig check"));
        assertTrue(messages.getFirst().endsWith("ragdoll config files are valid. Live settings unchanged."));
        assertEquals(1, command(2, "/ragdollconfig status"));
        assertEquals("Manual key: true | Physics: true", messages.getFirst());
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        settings("manual.enabled=false\n");
        assertFalse(RagdollConfig.physics(Settings.Physics.MANUAL_ENABLED));
        assertFalse(RagdollAPI.isActive(zombie), "reload recovers active ragdolls");
    }

    @Test
    void addOnFilesJoinCheckStatusAndReloadAndListenersRunAfterAReload() throws Exception {
        // registerServer writes the add-on file from its template. status then reports it in its
        // second message line.
        ConfigFile hit = RagdollConfig.registerServer("ragdoll-hit-test.properties", Settings.Hit.SCHEMA);
        assertEquals(Settings.Hit.SCHEMA.template(), Files.readString(hit.path));
        // Array so the lambda can count reload listener runs.
        int[] reloads = {0};
        RagdollConfig.onReload(() -> reloads[0]++);
        command(2, "/ragdollconfig status");
        assertTrue(messages.get(1).startsWith("Hit reactions - players: false, mobs: false, environment: false | Addon: true"));
        // A valid edit reloads with 1, runs the listener once and goes live. maybe is no boolean,
        // so check and reload return 0 and no listener runs.
        Files.writeString(hit.path, "triggers.mobAttacks=true\n");
        assertEquals(1, command(2, "/ragdollconfig reload"));
        assertEquals(1, reloads[0]);
        assertTrue(hit.values().get(Settings.Hit.MOB));
        Files.writeString(hit.path, "triggers.mobAttacks=maybe\n");
        assertEquals(0, command(2, "/ragdollconfig check"));
        assertEquals(0, command(2, "/ragdollconfig reload"));
        assertEquals(1, reloads[0]);
        // Leaves the add-on file valid again.
        Files.writeString(hit.path, Settings.Hit.SCHEMA.template());
    }

    @Test
    void aSavedRagdollIsRestoredOnItsFeetWhenLoaded() {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64.5, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(20);
        ValueInput data = saveAndUnload(zombie);
        assertFalse(RagdollAPI.isActive(zombie), "unloading ends the session");
        // The default of true means a false result proves a stored false. The recovery point keeps
        // the spawn height of 64.5, and a fresh zombie loaded from the data stands at y 64.
        assertFalse(data.getBooleanOr("NoGravity", true), "the gravity from before the ragdoll is saved");
        assertEquals(64.5, data.read("ragdoll_api_recovery", Vec3.CODEC).orElseThrow().y);

        Mob loaded = EntityType.ZOMBIE.create(level);
        loaded.load(data);
        level.addFreshEntity(loaded);
        assertEquals(64, loaded.position().y, 1e-9);
        assertEquals(Pose.STANDING, loaded.getPose());
    }

    @Test
    void lifecycleEventsEndSessionsAndANewViewerGetsTheCurrentFrame() {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(2);
        ServerPlayer player = player(true, -3, -3);
        // A player who starts tracking after the ragdoll began gets the current frame after one
        // client tick. Disconnecting and stopping the server then end the sessions.
        client.tick();
        assertNotNull(RagdollClient.points(zombie.getId()), "frame sent when tracking starts");

        RagdollAPI.start(player, Vec3.ZERO);
        server.disconnect(player);
        assertFalse(RagdollAPI.isActive(player));

        server.stop();
        assertFalse(RagdollAPI.isActive(zombie));
    }

    @Test
    void serverMixinsPutTheEyeAtTheHeadPauseTheMobAndBlockInWallDamage() {
        // At x -8, y 61 the head is in water after one tick, and each eye query must give the
        // head's coordinates.
        Mob zombie = spawn(EntityType.ZOMBIE, -8, 61, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(1);
        Vec3 head = RagdollAPI.head(zombie);
        assertEquals(head.y, zombie.getEyePosition().y);
        assertEquals(head.x, zombie.getEyePosition(1f).x);
        assertEquals(head.y, zombie.getEyeY());
        assertTrue(zombie.isEyeInFluid(FluidTags.WATER));

        Mob pig = spawn(EntityType.PIG, 0.5, 64, 0.5);
        RagdollAPI.start(pig, Vec3.ZERO);
        // The target is set after start and aiStep is called by hand, so the unchanged position
        // shows that AI and travel are paused. In-wall damage is refused and generic damage is
        // not; both return to normal after stop.
        pig.getNavigation().moveTo(5, 64, 0.5, 1);
        Vec3 before = pig.position();
        pig.aiStep();
        assertEquals(before, pig.position(), "AI and travel paused");
        assertEquals(Vec3.ZERO, pig.getDeltaMovement());
        assertFalse(pig.hurtServer(level, pig.damageSources().inWall(), 1));
        assertTrue(pig.hurtServer(level, pig.damageSources().generic(), 1));
        RagdollAPI.stop(pig);
        assertTrue(pig.hurtServer(level, pig.damageSources().inWall(), 1));
        pig.getNavigation().moveTo(5, 64, 0.5, 1);
        pig.aiStep();
        assertTrue(pig.position().x > before.x);
    }
}
