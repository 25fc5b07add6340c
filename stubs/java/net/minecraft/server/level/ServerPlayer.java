// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {
    public ServerGamePacketListenerImpl connection;
    /** Operators have level 2 or more. */
    public int permissionLevel;
    private boolean creative;

    public ServerPlayer(ServerLevel level) { super(EntityType.PLAYER, level); }

    public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
}
