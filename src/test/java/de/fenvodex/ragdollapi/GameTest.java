package de.fenvodex.ragdollapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fenvodex.ragdollapi.config.Settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Launch;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;

/**
 * The game as the tests share it: the mod is loaded once per JVM, as the game loads it; each test gets a fresh
 * server with a level: a stone floor (top at y 64) from -10 to 10, ice from x 6, and a pool (surface at y 64) up
 * to x -6. The clock moves 50 ms a tick.
 */
abstract class GameTest {
    static long now = 1_000_000;

    static {
        try (Stream<Path> files = Files.exists(config("")) ? Files.walk(config("")) : Stream.empty()) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Util.timeSource = () -> now;
        Launch.start();
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.createLevel("overworld");
    final Minecraft client = Minecraft.getInstance();
    final List<String> messages = new ArrayList<>();

    GameTest() {
        for (int x = -10; x <= 10; x++)
            for (int z = -10; z <= 10; z++) {
                level.setBlock(new BlockPos(x, 60, z), Blocks.STONE.defaultBlockState());
                if (x <= -6) for (int y = 61; y <= 63; y++) level.setWater(new BlockPos(x, y, z), 1f);
                else level.setBlock(new BlockPos(x, 63, z), (x >= 6 ? Blocks.ICE : Blocks.STONE).defaultBlockState());
            }
    }

    static Path config(String name) { return FabricLoader.getInstance().getConfigDir().resolve(name); }

    /** An operator joining with this mod's client, or with a client that lacks it. */
    ServerPlayer player(boolean withMod, double x, double z) {
        ServerPlayer player = server.join(level, new Vec3(x, 64, z), withMod ? client : null, null);
        player.permissionLevel = 4;
        return player;
    }

    <T extends LivingEntity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.setPos(new Vec3(x, y, z));
        level.addFreshEntity(entity);
        return entity;
    }

    /** Saves the entity's data and unloads it, as the game does before saving a chunk or a leaving player. */
    static ValueInput saveAndUnload(LivingEntity entity) {
        ValueOutput saved = new ValueOutput();
        entity.saveWithoutId(saved);
        if (entity instanceof ServerPlayer player) player.connection.server.disconnect(player);
        else entity.discard();
        return new ValueInput(saved);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
            now += 50;
        }
    }

    int command(int permission, String line) {
        messages.clear();
        return server.getCommands().performPrefixedCommand(new CommandSourceStack(permission, m -> messages.add(m.getString())), line);
    }

    /** Writes the server settings file and reloads it as an operator does. */
    void settings(String properties) throws IOException {
        Files.writeString(config("ragdoll-physics.properties"), properties);
        assertEquals(1, command(4, "/ragdollconfig reload"), messages.toString());
    }

    @AfterEach
    void stopServer() throws IOException {
        settings(Settings.Physics.SCHEMA.template());
        client.options.setCameraType(CameraType.FIRST_PERSON);
        client.gui.setScreen(null);
        server.stop();
    }
}
