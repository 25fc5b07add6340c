/*
 * Tests the server-side rules: eligibility switches and lists, the active cap, players without the
 * mod, stand-up request timing, escape from a blocked spot, config reload failures, and how
 * ragdolls are saved and restored. Each settings call rewrites the whole physics file and reloads
 * it as an operator, so keys left out return to their defaults. Tests tick the shared game and
 * check RagdollAPI state.
 */
package de.fenvodex.ragdollapi;

import static org.junit.jupiter.api.Assertions.*;

import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules that the server jobs rest on. */
class RagdollRulesTest extends GameTest {
    @Test
    void eligibilityFollowsTheSwitchesAndLists() throws Exception {
        // At x -8, y 62 the swimmer is inside the pool, which covers x -10 to -6.
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5), pig = spawn(EntityType.PIG, 3, 64, 3), swimmer = spawn(EntityType.ZOMBIE, -8, 62, 0);
        ServerPlayer player = player(true, -3, -3);
        settings("entities.mobs=false\n");
        assertFalse(RagdollAPI.eligible(zombie));
        assertTrue(RagdollAPI.eligible(player));
        settings("entities.players=false\n");
        assertFalse(RagdollAPI.eligible(player));
        // Each settings call replaces the file, so the earlier mobs=false no longer applies and
        // the zombie is eligible again.
        assertTrue(RagdollAPI.eligible(zombie));
        settings("entities.allowList=minecraft:pig,minecraft:zombie\nentities.denyList=minecraft:zombie\n");
        assertFalse(RagdollAPI.eligible(zombie), "deny wins over allow");
        assertTrue(RagdollAPI.eligible(pig));
        // A non-empty allow list excludes every type it does not name.
        settings("entities.allowList=minecraft:pig\n");
        assertFalse(RagdollAPI.eligible(zombie));
        settings("dimensions.denyList=minecraft:overworld\n");
        assertFalse(RagdollAPI.eligible(pig));
        settings("water.enabled=false\n");
        // With water disabled only the swimmer is refused; the zombie on dry stone stays eligible.
        assertFalse(RagdollAPI.eligible(swimmer));
        assertTrue(RagdollAPI.eligible(zombie));
        settings("general.enabled=false\n");
        assertFalse(RagdollAPI.start(pig, Vec3.ZERO));
        settings(Settings.Physics.SCHEMA.template());
        player.setCreative(true);
        // A creative player is refused by start but accepted through the creative-tool path.
        assertFalse(RagdollAPI.start(player, Vec3.ZERO));
        assertTrue(RagdollAPI.startForCreativeTool(player, Vec3.ZERO));
    }

    @Test
    void theActiveCapRefusesNewSessionsButNotNewHits() throws Exception {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5), pig = spawn(EntityType.PIG, 3, 64, 3);
        settings("performance.maxActiveRagdolls=1\n");
        assertTrue(RagdollAPI.start(zombie, Vec3.ZERO));
        // With a cap of 1 a second entity is refused, but hitting the already active zombie again
        // still succeeds.
        assertFalse(RagdollAPI.start(pig, Vec3.ZERO));
        assertTrue(RagdollAPI.start(zombie, new Vec3(0, 0.3, 0)));
        settings("performance.maxActiveRagdolls=0\n");
        // With the cap at 0 both entities start in this test.
        assertTrue(RagdollAPI.start(zombie, Vec3.ZERO));
        assertTrue(RagdollAPI.start(pig, Vec3.ZERO));
    }

    @Test
    void aPlayerWhoseClientLacksTheModIsNotRagdolled() {
        ServerPlayer player = player(false, 0.5, 0.5);
        assertTrue(RagdollAPI.eligible(player));
        // A player is eligible by the rules but is still refused when their client lacks the mod.
        assertFalse(RagdollAPI.start(player, Vec3.ZERO));
    }

    @Test
    void requestsCloseTogetherAreIgnoredAndANewSessionWaitsOutTheCooldown() {
        ServerPlayer player = player(true, 0.5, 0.5);
        // A request from a standing player starts a session.
        assertTrue(RagdollAPI.requestStandUp(player));
        tick(1);
        assertFalse(RagdollAPI.requestStandUp(player), "queued");
        // A second request right after the first is ignored and leaves the queued stand-up in
        // place.
        assertFalse(RagdollAPI.requestStandUp(player), "too soon: ignored, so the queue stays");
        // Ticking stops as soon as the session ends, and the 200-tick bound stops the loop if it
        // never does.
        for (int i = 0; i < 200 && RagdollAPI.isActive(player); i++) tick(1);
        assertFalse(RagdollAPI.isActive(player));
        // Right after standing up, a new request is refused until the cooldown passes.
        assertFalse(RagdollAPI.requestStandUp(player), "cooldown");
        tick(10);
        assertTrue(RagdollAPI.requestStandUp(player));
    }

    @Test
    void aSecondRequestCancelsTheQueuedOne() {
        ServerPlayer player = player(true, 0.5, 0.5);
        RagdollAPI.requestStandUp(player);
        tick(1);
        // This request only queues the stand-up, so it returns false.
        assertFalse(RagdollAPI.requestStandUp(player));
        tick(10);
        // A later request cancels the queued stand-up, so the player is still ragdolled 100 ticks
        // on.
        assertTrue(RagdollAPI.requestStandUp(player));
        tick(100);
        assertTrue(RagdollAPI.isActive(player));
    }

    @Test
    void aPlayerBlockedFromStandingIsReleasedCrawlingAfterTheEscapeDelay() {
        // Stone at y 65 over a 7 by 7 area leaves one block of room above the floor, too low for
        // the player to stand.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++) level.setBlock(new BlockPos(x, 65, z), Blocks.STONE.defaultBlockState());
        ServerPlayer player = player(true, 0.5, 0.5);
        RagdollAPI.start(player, Vec3.ZERO);
        tick(90);
        // After 90 ticks the escape delay has not passed; after 170 it has.
        assertFalse(RagdollAPI.requestStandUp(player), "blocked, but not for long enough");
        tick(80);
        assertTrue(RagdollAPI.requestStandUp(player));
        assertFalse(RagdollAPI.isActive(player));
        // The player is released in the swimming pose, which fits the one-block gap, at floor
        // height.
        assertEquals(Pose.SWIMMING, player.getPose());
        assertEquals(64, player.position().y, 1e-9);
    }

    @Test
    void anInvalidFileOrANonOperatorChangesNothing() throws Exception {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 64, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        // The out-of-range substeps value makes the whole file invalid, so manual.enabled=false is
        // not applied either.
        Files.writeString(config("ragdoll-physics.properties"), "manual.enabled=false\nphysics.substeps=99\n");
        assertEquals(0, command(4, "/ragdollconfig reload"));
        assertTrue(messages.getFirst().endsWith("No server settings were changed."), messages.getFirst());
        assertEquals(0, command(4, "/ragdollconfig check"));
        Files.writeString(config("ragdoll-physics.properties"), "manual.enabled=false\n");
        // A permission-0 source cannot reload, so the file's change is not applied.
        assertEquals(0, command(0, "/ragdollconfig reload"));
        assertTrue(RagdollConfig.physics(Settings.Physics.MANUAL_ENABLED));
        assertTrue(RagdollAPI.isActive(zombie));
    }

    @Test
    void aRagdollSavedWithNoFloorBelowIsRestoredWhereItStarted() {
        Mob zombie = spawn(EntityType.ZOMBIE, 0.5, 70, 0.5);
        RagdollAPI.start(zombie, Vec3.ZERO);
        tick(5);
        ValueInput saved = saveAndUnload(zombie);
        Mob loaded = EntityType.ZOMBIE.create(level);
        // Loading applies the saved mid-fall position, so the entity is no longer at 70.
        loaded.load(saved);
        assertNotEquals(70, loaded.position().y);
        // Adding the loaded entity to the level moves it back to 70, where its ragdoll started.
        level.addFreshEntity(loaded);
        assertEquals(70, loaded.position().y);
    }

    @Test
    void aPlayerSavedWhileRagdolledIsRestoredOnItsFeetWhenJoining() {
        ServerPlayer player = player(true, 0.5, 0.5);
        RagdollAPI.start(player, Vec3.ZERO);
        tick(20);
        // Although the player rejoins at the origin with the saved data, they end at y 64,
        // standing and not ragdolled.
        ServerPlayer back = server.join(level, Vec3.ZERO, client, saveAndUnload(player));
        assertEquals(64, back.position().y, 1e-9);
        assertEquals(Pose.STANDING, back.getPose());
        assertFalse(RagdollAPI.isActive(back));
    }
}
