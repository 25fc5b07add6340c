// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The player's game: a client level with copies of the server's entities, kept in step each tick as the
 * server's tracking would, the options, the screen, a camera and the renderers.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Camera camera = new Camera();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private ClientPacketListener connection;

    /**
     * Made on first call here; the game sets its instance when it constructs the client.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public ClientPacketListener getConnection() { return connection; }
    public Camera getCamera() { return camera; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public void execute(Runnable task) { tasks.add(task); }

    public void connect(ServerGamePacketListenerImpl remote) {
        connection = new ClientPacketListener(remote);
        level = new ClientLevel((ServerLevel) remote.player.level());
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext());
        sync();
    }

    public void disconnect() {
        ClientPacketListener old = connection;
        connection = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(old, this);
        level = null;
        player = null;
    }

    /** Entity copies follow the server's, queued tasks run, then the end-of-tick event fires. */
    public void tick() {
        if (connection != null) sync();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void sync() {
        ServerPlayer self = connection.remote.player;
        // Copies every entity in the player's server level at any distance; the game's server
        // sends only those in tracking range.
        List<Entity> shown = ((ServerLevel) self.level()).getEntities();
        for (Entity copy : level.getEntities())
            if (shown.stream().noneMatch(e -> e.getId() == copy.getId())) level.removeEntity(copy);
        for (Entity source : shown) {
            Entity copy = level.getEntity(source.getId());
            boolean created = copy == null;
            if (created) {
                copy = source == self ? new LocalPlayer(level) : source.getType().create(level);
                copy.setId(source.getId());
                level.addEntity(copy);
                if (source == self) player = (LocalPlayer) copy;
            }
            // Once it exists, the local player's own look stays the client's.
            if (created || copy != player) {
                copy.setYRot(source.getYRot());
                copy.setXRot(source.getXRot());
            }
            copy.setPos(source.position());
            copy.setPose(source.getPose());
            copy.setDeltaMovement(source.getDeltaMovement());
            if (copy instanceof LivingEntity living && source instanceof LivingEntity original) living.setHealth(original.getHealth());
        }
    }

    /** A line typed in chat with its slash: the client's own commands first, the rest run on the server as the player. */
    public int chat(String line, Consumer<Component> output) {
        String command = line.substring(1);
        if (!commands.knows(command.split(" ")[0])) {
            ServerPlayer self = connection.remote.player;
            return connection.remote.server.getCommands().performPrefixedCommand(new CommandSourceStack(self.permissionLevel, output), line);
        }
        try {
            return commands.execute(command, new FabricClientCommandSource() {
                @Override public void sendFeedback(Component message) { output.accept(message); }
                @Override public void sendError(Component message) { output.accept(message); }
            });
        } catch (IllegalArgumentException e) {
            output.accept(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
