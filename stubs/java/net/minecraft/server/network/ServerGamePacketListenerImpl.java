// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** The server's end of a player's connection; client is the player's game, null when it lacks this mod. */
public class ServerGamePacketListenerImpl {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final Minecraft client;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.server = server; this.player = player; this.client = client;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.setPos(new Vec3(x, y, z));
        player.setYRot(yRot);
        player.setXRot(xRot);
    }
}
