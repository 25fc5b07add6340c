/*
 * Stores ragdoll point frames from the server per entity id and hands sampled points to rendering
 * code. Entries from an older level, or with no update within the configured timeout, are dropped.
 * It also registers a stand-up key that sends a request to the server, a client command that
 * reloads camera settings, and a disconnect hook that clears all frames. Incoming payloads are
 * handed to the client thread before they touch the map.
 */
package de.fenvodex.ragdollapi.client;

import de.fenvodex.ragdollapi.RagdollFrame;
import de.fenvodex.ragdollapi.StandUpRequest;
import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;
import de.fenvodex.ragdollapi.physics.FrameBuffer;
import de.fenvodex.ragdollapi.physics.V3;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;

/**
 * Client side: buffers incoming ragdoll frames per entity and exposes their
 * interpolated points.
 */
public final class RagdollClient implements ClientModInitializer {

	/**
	 * The level reference detects world changes; yaw is fixed when the entry is first created.
	 */
	private record Frame(FrameBuffer buffer, Object level, float yaw) {
	}

	private static final Map<Integer, Frame> FRAMES = new HashMap<>();

	/** Current ragdoll points for the entity, else null. */
	public static V3[] points(int entityId) {
		Frame f = FRAMES.get(entityId);
		if (f == null) return null;
		// Expiry is lazy: a stale entry is removed on the first read after it lapses, not on a
		// timer.
		if (f.level != Minecraft.getInstance().level
				|| Util.getMillis() - f.buffer.lastReceived() > RagdollConfig.camera(Settings.Camera.TIMEOUT)) {
			FRAMES.remove(entityId);
			return null;
		}
		// Sampled with the current millisecond clock and the configured interpolation setting.
		return f.buffer.sample(Util.getMillis(), RagdollConfig.camera(Settings.Camera.INTERPOLATION));
	}

	/** The body yaw captured when a frame first arrives. */
	public static float initialYaw(int entityId) {
		Frame f = FRAMES.get(entityId);
		return f == null ? 0f : f.yaw;
	}

	/** A live ragdoll update arrived recently and hasn't timed out. */
	public static boolean active(int entityId) {
		// Calling points also evicts an expired entry as a side effect.
		return points(entityId) != null;
	}

	/** True while the local player is ragdolled. */
	public static boolean localActive() {
		LocalPlayer p = Minecraft.getInstance().player;
		return p != null && active(p.getId());
	}

	@Override
	public void onInitializeClient() {
		RagdollConfig.initializeCamera();

		KeyMapping standUp = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.ragdoll_physics_api.stand_up",
				82, // GLFW key R
				KeyMapping.Category.MOVEMENT));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			boolean pressed = false;
			// Drain the queue even in a screen so no stale click fires later.
			while (standUp.consumeClick()) {
				pressed = true;
			}
			// The request is sent only with no screen open, a living player and a server that
			// accepts the payload type.
			if (pressed
					&& client.gui.screen() == null
					&& client.player != null
					&& client.player.isAlive()
					&& ClientPlayNetworking.canSend(StandUpRequest.TYPE)) {
				ClientPlayNetworking.send(new StandUpRequest());
			}
		});

		ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> dispatcher.register(
				ClientCommands.literal("ragdollcamera")
						.then(ClientCommands.literal("reload").executes(ctx -> {
							String error = RagdollConfig.reloadCamera();
							if (error == null) {
								ctx.getSource().sendFeedback(Component.literal("Ragdoll camera settings reloaded."));
								return 1;
							}
							// A non-null result from reloadCamera is an error message; returning 0
							// reports the command as failed.
							ctx.getSource().sendError(Component.literal("Camera config unchanged: " + error));
							return 0;
						}))));

		ClientPlayNetworking.registerGlobalReceiver(RagdollFrame.TYPE, (payload, ctx) ->
				ctx.client().execute(() -> {
					// A negative age is a removal signal rather than a frame.
					if (payload.age() < 0) {
						FRAMES.remove(payload.entityId());
						return;
					}
					// Drop frames with non-finite points.
					for (V3 p : payload.points()) {
						// One bad point rejects the whole frame and leaves any earlier buffer as
						// it was.
						if (!p.finite()) return;
					}
					Frame previous = FRAMES.get(payload.entityId());
					Entity entity = ctx.client().level == null ? null
							: ctx.client().level.getEntity(payload.entityId());
					// Yaw is read from the entity only for the first frame; later frames keep it,
					// and an entity that isn't loaded gives 0.
					float yaw = previous == null
							? (entity == null ? 0f : entity.getYRot())
							: previous.yaw();
					// A buffer from a previous level is replaced with a new one, but the
					// first-frame yaw carries over.
					Frame frame = previous != null && previous.level() == ctx.client().level
							? previous
							: new Frame(new FrameBuffer(), ctx.client().level, yaw);
					// Stamp the frame with the local receipt time.
					frame.buffer().add(Util.getMillis(), payload.age(), payload.points());
					FRAMES.put(payload.entityId(), frame);
				}));

		// Never carry ragdoll state across a disconnect.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> FRAMES.clear());
	}

}
