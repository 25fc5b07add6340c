/*
 * Runs after the camera aligns with its entity. When ragdoll points exist for that entity, it
 * builds a target pose: in first person from the body orientation, in third person by orbiting a
 * torso point. CameraEase blends the vanilla pose toward that target. The result is written into
 * the camera's rotation, direction vectors, angles and position, with the position clipped against
 * blocks.
 */
package de.fenvodex.ragdollapi.client.mixin;

import de.fenvodex.ragdollapi.client.BodyRotation;
import de.fenvodex.ragdollapi.client.CameraComfort;
import de.fenvodex.ragdollapi.client.CameraEase;
import de.fenvodex.ragdollapi.client.RagdollClient;
import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;
import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Redirects the third-person camera — and the first-person view — to
 * follow a ragdolled entity while it's down.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

	@Shadow private Entity entity;
	@Shadow @Final private Quaternionf rotation;
	@Shadow @Final private Vector3f forwards;
	@Shadow @Final private Vector3f panoramicForwards;
	@Shadow @Final private Vector3f up;
	@Shadow @Final private Vector3f left;
	@Shadow private int matrixPropertiesDirty;
	@Shadow private float xRot;
	@Shadow private float yRot;
	@Shadow private Vec3 position;

	@Shadow protected abstract void setPosition(Vec3 pos);
	@Shadow protected abstract void setRotation(float yRot, float xRot);
	@Shadow protected abstract void move(float movePitch, float moveYaw, float moveDist);
	@Shadow private float getMaxZoom(float distanceSetting) { throw new AssertionError(); }

	/**
	 * One easing state per camera, replaced whenever the feature is off or the entity or view type
	 * changes, so no blend carries across those switches.
	 */
	@Unique private CameraEase ragdoll$ease = new CameraEase();
	@Unique private Entity ragdoll$lastEntity;
	@Unique private Object ragdoll$lastType;

	@Inject(method = "alignWithEntity", at = @At("TAIL"))
	private void ragdoll$camera(float partial, CallbackInfo ci) {
		if (entity == null || !RagdollConfig.camera(Settings.Camera.ENABLED)) {
			ragdoll$ease = new CameraEase();
			return;
		}

		Minecraft client = Minecraft.getInstance();
		CameraType type = client.options.getCameraType();
		if (entity != ragdoll$lastEntity || type != ragdoll$lastType) {
			ragdoll$ease = new CameraEase();
			ragdoll$lastEntity = entity;
			ragdoll$lastType = type;
		}

		V3[] points = RagdollClient.points(entity.getId());
		// Copied before any change, so it holds this frame's vanilla rotation.
		Quaternionf normal = new Quaternionf(rotation);
		Quaternionf target = null;
		Vec3 head = null;

		if (points != null) {
			if (type.isFirstPerson()) {
				target = BodyRotation.of(points).rotateY((float) Math.PI);
				target = CameraComfort.roll(target, RagdollConfig.camera(Settings.Camera.ROLL).floatValue());
				// With FIRST off the factor is 0, so the view keeps the vanilla rotation while the
				// position may still follow the head.
				target = new Quaternionf(normal).slerp(target, RagdollConfig.camera(Settings.Camera.FIRST)
						? RagdollConfig.camera(Settings.Camera.ROTATION).floatValue() : 0f);
				V3 p = points[0];
				head = RagdollConfig.camera(Settings.Camera.FOLLOW_HEAD) ? new Vec3(p.x(), p.y(), p.z()) : position;
			} else {
				V3 hip = V3.mix(points[3], points[4], 0.5);
				V3 shoulder = V3.mix(points[1], points[2], 0.5);
				V3 focus = V3.mix(hip, shoulder, 0.65);
				Vec3 vanilla = position;
				// The pitch is made positive and clamped to 15 to 60 degrees: an xRot of -30
				// becomes 30, and 5 becomes 15.
				setRotation(yRot, Math.clamp(Math.abs(xRot), 15f, 60f));
				setPosition(new Vec3(focus.x(), focus.y() + 0.15, focus.z()));
				// The camera is moved to the focus for a moment and pulled back by getMaxZoom of
				// the configured distance; the resulting position and rotation become the target.
				move(-getMaxZoom(RagdollConfig.camera(Settings.Camera.DISTANCE).floatValue()), 0, 0);
				head = position;
				target = new Quaternionf(rotation);
				// Restoring keeps position at the vanilla value that sample blends from.
				setPosition(vanilla);
			}
		}

		CameraEase.Pose pose = ragdoll$ease.sample(position, normal, head, target,
				Util.getMillis(), RagdollConfig.camera(Settings.Camera.SMOOTHING),
				RagdollConfig.camera(Settings.Camera.RETURN_TIME));
		// Null means no ragdoll and no return in progress, so the vanilla camera stays as aligned.
		if (pose == null) return;

		rotation.set(pose.rotation());
		// The vectors are rebuilt by hand because rotation is written directly rather than through
		// setRotation.
		rotation.transform(new Vector3f(0, 0, -1), forwards);
		rotation.transform(new Vector3f(0, 1, 0), up);
		rotation.transform(new Vector3f(-1, 0, 0), left);
		panoramicForwards.set(forwards);
		yRot = (float) Math.toDegrees(Math.atan2(-forwards.x, forwards.z));
		xRot = (float) Math.toDegrees(Math.asin(Math.clamp(-forwards.y, -1f, 1f)));
		matrixPropertiesDirty |= 3;

		Vec3 desired = pose.position();
		// During the return, head is null, so the ray starts at the vanilla position.
		Vec3 anchor = head != null ? head : position;
		if (client.level != null) {
			// The ray runs from anchor to the eased position against block colliders, ignoring
			// fluids.
			desired = client.level.clip(new ClipContext(anchor, desired,
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getLocation();
		}
		setPosition(desired);
		// Storing the clipped position lets the next sample continue from where the camera was
		// really placed.
		ragdoll$ease.recordPosition(position);
	}
}
