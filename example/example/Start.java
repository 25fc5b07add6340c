/*
 * Runs the mod interactively on the game's server and client objects so a person can try ragdolls
 * by typing lines on standard input. The game clock reads the shared one-element tick counter, so
 * the clock moves only when "tick N" runs: each step ticks the server, then the client, then adds
 * one to the counter and prints both entities. "hit" calls RagdollAPI.start directly. "standup"
 * presses a client key, so its effect shows only after later ticks. Slash lines go through the
 * client's chat with replies printed.
 */
package example;

import de.fenvodex.ragdollapi.RagdollAPI;
import de.fenvodex.ragdollapi.client.RagdollClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.fabricmc.loader.impl.launch.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The start: plays the host's part for this mod. Boots the stand-in game with the mod loaded (woven, entrypoints
 * called), lays a stone floor with ice and a pool, puts in the local player (an operator) and a zombie, then reads
 * lines: "/command", "hit mob|player X Y Z", "standup" (the stand-up key), "tick N".
 */
public final class Start {
    public static void main(String[] args) throws IOException {
        // The mod is loaded before any server, level or entity is built, so the objects created
        // below exist with the mod already in place.
        Launch.start();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.createLevel("overworld");
        // The floor grid is 25 by 25 with stone at y 61; at x 0 the top block is stone at y 63, at
        // x 8 it is ice, and at x -9 water fills y 62 and 63, so entities stand at y 64.
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++) {
                level.setBlock(new BlockPos(x, 61, z), Blocks.STONE.defaultBlockState());
                if (x <= -9) for (int y = 62; y <= 63; y++) level.setWater(new BlockPos(x, y, z), 1f);
                else level.setBlock(new BlockPos(x, 63, z), (x >= 8 ? Blocks.ICE : Blocks.STONE).defaultBlockState());
            }
        // The game's clock: 20 ticks a second.
        int[] tick = {0};
        // The lambda can only capture an effectively final variable, so the counter lives in a
        // one-element array that the tick loop changes; at tick 3 the clock reads 150 ms.
        Util.timeSource = () -> tick[0] * 50L;
        Minecraft client = Minecraft.getInstance();
        // The player joins with the local client attached and no saved data, standing on the stone
        // top at y 64.
        ServerPlayer player = server.join(level, new Vec3(-3.5, 64, 0.5), client, null);
        // Level 4 lets the player's slash lines run operator-only commands.
        player.permissionLevel = 4;
        Mob mob = EntityType.ZOMBIE.create(level);
        mob.setPos(new Vec3(2.5, 64, 0.5));
        level.addFreshEntity(mob);
        System.out.println("Ready: a stone floor at y 64 from -12 to 12, ice from x 8, a pool up to x -9; player at -3.5 64 0.5, mob at 2.5 64 0.5.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends when standard input reaches its end and readLine returns null.
        for (String line; (line = in.readLine()) != null; ) {
            // A blank line splits to a single empty word, so it matches no branch and is skipped
            // by the blank check at the end.
            String[] words = line.trim().split("\\s+");
            // Every reply the command sends is printed as plain text.
            if (line.startsWith("/")) client.chat(line.trim(), message -> System.out.println(message.getString()));
            else if (words[0].equals("hit") && words.length == 5) {
                // Any word other than "player" picks the zombie, so "hit foo 1 0 0" hits the mob.
                LivingEntity target = words[1].equals("player") ? player : mob;
                // A word that is not a number throws NumberFormatException here, which ends main;
                // start returns false when the mod refuses the ragdoll.
                boolean started = RagdollAPI.start(target, new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                System.out.println("hit " + words[1] + ": " + (started ? "ragdolled" : "refused"));
            } else if (words[0].equals("standup")) {
                // The key is only pressed on the client; the request reaches the server during
                // later ticks.
                client.options.press(82);
                System.out.println("stand-up key (R) pressed");
            } else if (words[0].equals("tick") && words.length == 2) {
                // A count of zero or less runs no ticks, and a count that is not a number throws
                // and ends main.
                for (int n = Integer.parseInt(words[1]); n > 0; n--) {
                    // The server runs first so the client tick can receive the frames it just
                    // sent, and the clock advances only after both have run.
                    server.tick();
                    client.tick();
                    tick[0]++;
                    System.out.println("tick " + tick[0] + ": mob " + describe(mob) + " | player " + describe(player)
                            + " | client frames " + (RagdollClient.localActive() ? "yes" : "no") + ", camera " + camera(client));
                }
            } else if (!line.isBlank()) System.out.println("? /command | hit mob|player X Y Z | standup | tick N");
        }
    }

    /**
     * Reports position, whether the mod has a live session for the entity, and health.
     */
    private static String describe(LivingEntity entity) {
        return entity.position() + (RagdollAPI.isActive(entity) ? " ragdolled" : " standing") + " health " + entity.getHealth();
    }

    /**
     * Setting up the camera with partial tick 1 before reading it makes the position reflect the
     * current frames rather than the last render.
     */
    private static Vec3 camera(Minecraft client) {
        client.getCamera().setup(client.player, 1f);
        return client.getCamera().position();
    }
}
