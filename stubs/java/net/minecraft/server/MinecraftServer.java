// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

/** Levels, players and commands; each tick runs queued tasks, ticks every level, then fires the end-of-tick event. */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<ServerLevel> levels = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(), Commands.CommandSelection.ALL);
    }

    public ServerLevel createLevel(String dimension) {
        ServerLevel level = new ServerLevel(this, new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", dimension)));
        levels.add(level);
        return level;
    }

    public Commands getCommands() { return commands; }
    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }
    /**
     * This stub always queues the task until the next tick; the game runs it at once when called
     * on the server thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    /**
     * Only the end-of-tick event fires here; with Fabric the game also fires START_SERVER_TICK
     * before it ticks the levels.
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * A player joins at the position, with saved data if given. The client is the player's game running this
     * mod, or null for a client without it.
     */
    public ServerPlayer join(ServerLevel level, Vec3 position, Minecraft client, ValueInput saved) {
        ServerPlayer player = new ServerPlayer(level);
        player.connection = new ServerGamePacketListenerImpl(this, player, client);
        player.setPos(position);
        if (saved != null) player.load(saved);
        players.add(player);
        level.addFreshEntity(player);
        if (client != null) client.connect(player.connection);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, this);
        return player;
    }

    public void disconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        players.remove(player);
        player.discard();
        if (player.connection.client != null) player.connection.client.disconnect();
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : getPlayers()) disconnect(player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
