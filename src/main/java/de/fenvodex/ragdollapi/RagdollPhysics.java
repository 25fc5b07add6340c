/*
 * Wires ragdolls into the server. Config is loaded first, then the stand-up request and frame
 * payloads are registered, and server events are forwarded to RagdollAPI, whose SESSIONS map holds
 * active ragdolls keyed by entity. Every server tick advances each session. Entity load and player
 * join restore ragdolls, while unload, disconnect and server stopping end them. A viewer that
 * starts tracking a ragdolling entity is sent its current state.
 */
package de.fenvodex.ragdollapi;

import de.fenvodex.ragdollapi.config.RagdollConfig;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

// Server entry point: registers the payloads and hooks ragdoll sessions into ticks, entity, player and
// tracking events.
public final class RagdollPhysics implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs before any handler is registered, so settings are in place when the first event
        // arrives.
        RagdollConfig.initialize();

        PayloadTypeRegistry.serverboundPlay().register(StandUpRequest.TYPE, StandUpRequest.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(StandUpRequest.TYPE,
            (payload, context) -> context.server().execute(() -> RagdollAPI.requestStandUp(context.player())));

        PayloadTypeRegistry.clientboundPlay().register(RagdollFrame.TYPE, RagdollFrame.CODEC);

        ServerTickEvents.END_SERVER_TICK.register(
            server -> {
                // Iterates over a copy so the loop is not disturbed if SESSIONS changes while
                // sessions are ticked.
                for (Map.Entry<LivingEntity, RagdollAPI.Session> entry : List.copyOf(RagdollAPI.SESSIONS.entrySet()))
                    RagdollAPI.tick(entry.getKey(), entry.getValue());
            }
        );

        ServerEntityEvents.ENTITY_LOAD.register(
            (entity, world) -> {
                // Players are skipped here because their restore happens on connection join.
                if (entity instanceof LivingEntity e && !(entity instanceof ServerPlayer))
                    RagdollAPI.restoreOnJoin(e);
            }
        );
        ServerEntityEvents.ENTITY_UNLOAD.register(
            (entity, world) -> {
                // The session looked up may be null when the entity had no ragdoll, and it is
                // passed to finish as is.
                if (entity instanceof LivingEntity p) RagdollAPI.finish(p, RagdollAPI.SESSIONS.get(p), false);
            }
        );
        ServerLifecycleEvents.SERVER_STOPPING.register(
            server -> {
                // Keys are copied for the same reason as the tick loop, since stop may change
                // SESSIONS.
                for (LivingEntity p : List.copyOf(RagdollAPI.SESSIONS.keySet())) RagdollAPI.stop(p);
            }
        );
        // Clearing runs after SERVER_STOPPING has already stopped each session.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> RagdollAPI.clear());
        ServerPlayConnectionEvents.JOIN.register(
            (handler, sender, server) -> RagdollAPI.restoreOnJoin(handler.player)
        );
        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> RagdollAPI.stop(handler.player)
        );
        EntityTrackingEvents.START_TRACKING.register(
            (entity, viewer) -> {
                // Only the new viewer is sent the session, so it sees a ragdoll that began before
                // it was tracking.
                if (entity instanceof LivingEntity p && RagdollAPI.isActive(p))
                    RagdollAPI.send(viewer, p, RagdollAPI.SESSIONS.get(p));
            }
        );
    }
}
