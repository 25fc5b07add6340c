// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The client's level: the same blocks and water as the server's, with its own copies of the entities. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel shown) { super(shown, true); }
}
