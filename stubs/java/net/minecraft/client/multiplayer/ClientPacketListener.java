// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The client's end of the connection; remote is the server's end. */
public class ClientPacketListener {
    public final ServerGamePacketListenerImpl remote;

    public ClientPacketListener(ServerGamePacketListenerImpl remote) { this.remote = remote; }
}
