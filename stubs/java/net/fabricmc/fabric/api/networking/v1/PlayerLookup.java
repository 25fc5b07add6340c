// Stand-in for Fabric API, written from this mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Every other player in the entity's level; the stand-in's levels are small enough to be seen whole. */
    public static List<ServerPlayer> tracking(Entity entity) {
        return ((ServerLevel) entity.level()).getServer().getPlayers().stream()
                .filter(p -> p != entity && p.level() == entity.level()).toList();
    }
}
