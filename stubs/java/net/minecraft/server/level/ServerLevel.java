// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** Adds the entity, announces it, and lets every player here start tracking it (and a player everything). */
    public void addFreshEntity(Entity entity) {
        addEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        // Tracking starts here at once for every player in the level; the game starts it only for
        // players within tracking range.
        for (Entity other : getEntities()) {
            if (other == entity) continue;
            if (other instanceof ServerPlayer viewer) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, viewer);
            if (entity instanceof ServerPlayer viewer) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, viewer);
        }
    }

    @Override
    public void removeEntity(Entity entity) {
        if (getEntity(entity.getId()) != entity) return;
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        super.removeEntity(entity);
    }

    public void tick() {
        gameTime++;
        for (Entity entity : getEntities()) if (!entity.isRemoved()) entity.tick();
    }
}
