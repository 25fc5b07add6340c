/*
 * Runs server-side ragdoll physics for living entities, keyed in the static SESSIONS map, and
 * sends the simulated point set to clients. start creates a Session whose Body is seeded from the
 * entity's position, yaw and impulse, and records the gravity flag and pose that finish later
 * restores. tick is driven per session from outside this class. It gathers block collision boxes
 * around the body, steps it, tracks water and ground contact for fall damage and rest counters,
 * then pins the entity to the body and broadcasts a frame. When rest conditions hold,
 * beginRecovery either ends the session at a free standing spot or, for players, starts a stand-up
 * animation that advanceRecovery steps until finish. MANUAL_REENTRY and RECOVERY carry state
 * across sessions and saves.
 */
package de.fenvodex.ragdollapi;

import de.fenvodex.ragdollapi.config.RagdollConfig;
import de.fenvodex.ragdollapi.config.Settings;
import de.fenvodex.ragdollapi.physics.BlockCollider;
import de.fenvodex.ragdollapi.physics.Body;
import de.fenvodex.ragdollapi.physics.PhysicsParameters;
import de.fenvodex.ragdollapi.physics.StandUpMotion;
import de.fenvodex.ragdollapi.physics.V3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Static-only: the private constructor prevents instances, and every field is a static map.
 */
public final class RagdollAPI {
    private RagdollAPI() {}

    /**
     * Game time before which requestStandUp refuses to start a new manual ragdoll for a player;
     * finish sets it 10 ticks ahead, and weak keys do not keep the player object alive.
     */
    private static final Map<ServerPlayer, Long> MANUAL_REENTRY = new WeakHashMap<>();
    /**
     * Saved start positions recorded by readRecovery and consumed once by restoreOnJoin; keys
     * match by identity, so only the same entity object finds its entry.
     */
    private static final Map<LivingEntity, Vec3> RECOVERY = new IdentityHashMap<>();
    /**
     * Active sessions keyed by entity identity; presence here is what isActive reports, and finish
     * removes the entry.
     */
    static final Map<LivingEntity, Session> SESSIONS = new IdentityHashMap<>();

    /**
     * Per-entity simulation state; its tick counters drive the recovery, escape and fall-damage
     * decisions.
     */
    static final class Session {
        final Body body;
        final ServerLevel level;
        final Vec3 start;
        final boolean noGravity;
        final Pose pose;
        final float height, width;
        /**
         * age counts simulated or animated ticks; sinceHit restarts at 0 on each kick, pull or
         * release; settled and wetTicks count consecutive qualifying ticks and drop to 0 on the
         * first tick that fails.
         */
        int age, sinceHit, settled, wetTicks;
        /**
         * Starts at -20 so the first stand request passes the 10-tick throttle: at age 0, 0 -
         * (-20) = 20.
         */
        int lastStandRequest = -20;
        /**
         * Highest body-center height since the last grounding or water contact; the drop from it
         * on landing is the fall distance.
         */
        double peak;
        boolean airborne;
        boolean manual, recoveryRequested;
        /**
         * recoveryTick is -1 when no stand-up animation runs; controlledTicks counts down from 3
         * after a pull and blocks recovery while above 0; supportedTicks counts consecutive ticks
         * on ground or in water.
         */
        int recoveryTick = -1, controlledTicks, supportedTicks;
        /**
         * Age at which a recovery attempt first failed for lack of space, or -1; once ESCAPE_DELAY
         * ticks have passed since then, a player's stand request may teleport out instead.
         */
        int blockedSince = -1;
        double recoveryYaw;
        Vec3 recoveryTarget;
        /**
         * recoveryStart is the body snapshot taken when the stand-up began; display holds the
         * animated points and, while non-null, replaces the physics points in every frame.
         */
        V3[] recoveryStart, display;

        /**
         * Clients get the animation points during a stand-up and the live body otherwise.
         */
        V3[] points() { return display == null ? body.snapshot() : display; }

        /**
         * Captures the entity's gravity flag, pose and standing size before start changes them, so
         * finish can restore them.
         */
        Session(LivingEntity entity, Vec3 impulse) {
            level = (ServerLevel) entity.level();
            start = entity.position();
            noGravity = entity.isNoGravity();
            pose = entity.getPose();
            EntityDimensions size = entity.getDimensions(Pose.STANDING);
            height = size.height();
            width = size.width();
            // Body scales are relative to a 0.6 by 1.8 standing size: a 1.2-wide, 0.9-tall entity
            // gets width scale 2 and height scale 0.5. Yaw is converted from degrees to radians.
            body = new Body(v(start), Math.toRadians(entity.getYRot()), v(impulse), width / 0.6, height / 1.8,
                    new PhysicsParameters(RagdollConfig.physics(Settings.Physics.SUBSTEPS), RagdollConfig.physics(Settings.Physics.ITERATIONS),
                            RagdollConfig.physics(Settings.Physics.GRAVITY), RagdollConfig.physics(Settings.Physics.DAMPING),
                            RagdollConfig.physics(Settings.Physics.FRICTION), RagdollConfig.physics(Settings.Physics.SPEED_CAP),
                            RagdollConfig.physics(Settings.Physics.SPIN), RagdollConfig.physics(Settings.Physics.WATER_DRAG),
                            RagdollConfig.physics(Settings.Physics.BUOYANCY)));
            body.configure(RagdollConfig.physics(Settings.Physics.SLEEP), RagdollConfig.physics(Settings.Physics.SELF_COLLISION));
            body.jointLimits(RagdollConfig.physics(Settings.Physics.NECK_ANGLE), RagdollConfig.physics(Settings.Physics.LEG_ANGLE));
            // Seeding peak with the starting center height makes the first landing measure its
            // fall from where the ragdoll began.
            peak = body.center().y();
        }
    }

    public static boolean eligible(LivingEntity entity) { return eligible(entity, false); }
    /**
     * creativeTool lifts only the creative-mode check for players; the deny lists always win, and
     * an empty allow list admits every entity type. Entities already in water qualify only when
     * the WATER setting is on.
     */
    private static boolean eligible(LivingEntity entity, boolean creativeTool) {
        if (!RagdollConfig.physics(Settings.Physics.ENABLED)) return false;
        if (entity instanceof ServerPlayer player) {
            if (!RagdollConfig.physics(Settings.Physics.PLAYERS)
                    || (!creativeTool && !RagdollConfig.physics(Settings.Physics.CREATIVE) && player.isCreative()))
                return false;
        } else if (!RagdollConfig.physics(Settings.Physics.MOBS)) return false;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        if (RagdollConfig.physics(Settings.Physics.DENY_ENTITIES).contains(id)
                || (!RagdollConfig.physics(Settings.Physics.ALLOW_ENTITIES).isEmpty()
                && !RagdollConfig.physics(Settings.Physics.ALLOW_ENTITIES).contains(id)))
            return false;
        if (RagdollConfig.physics(Settings.Physics.DENY_DIMENSIONS).contains(entity.level().dimension().identifier().toString()))
            return false;
        return RagdollConfig.physics(Settings.Physics.WATER) || !entity.isInWater();
    }

    /**
     * Iterates a copy because stop removes entries from SESSIONS, which would break iteration over
     * the live key set.
     */
    public static void stopAll() { for (LivingEntity entity : List.copyOf(SESSIONS.keySet())) stop(entity); }

    public static boolean isActive(LivingEntity entity) { return SESSIONS.containsKey(entity); }
    public static boolean isActive(ServerPlayer player) { return isActive((LivingEntity) player); }

    public static boolean start(ServerPlayer player, Vec3 impulse) { return start((LivingEntity) player, impulse); }
    public static boolean start(LivingEntity entity, Vec3 impulse) { return start(entity, impulse, false); }
    public static boolean startForCreativeTool(LivingEntity entity, Vec3 impulse) { return start(entity, impulse, true); }
    /**
     * Returns false when the entity cannot be ragdolled; a further hit on an active entity feeds
     * its existing session instead of creating another.
     */
    private static boolean start(LivingEntity entity, Vec3 impulse, boolean creativeTool) {
        // The ender dragon is excluded regardless of configuration.
        if (!(entity.level() instanceof ServerLevel) || !entity.isAlive() || entity.isSpectator() || entity instanceof EnderDragon || !eligible(entity, creativeTool)) return false;
        // Players whose client has not registered the RagdollFrame channel are refused.
        if (entity instanceof ServerPlayer player && !ServerPlayNetworking.canSend(player, RagdollFrame.TYPE)) return false;
        // A NaN or infinite impulse throws instead of returning false.
        if (!Double.isFinite(impulse.lengthSqr())) throw new IllegalArgumentException("Non-finite impulse");
        Session existing = SESSIONS.get(entity);
        if (existing != null) {
            // A new hit interrupts a running stand-up animation
            if (existing.display != null) {
                existing.body.adoptPose(existing.display);
                existing.display = null;
                existing.recoveryTick = -1;
            }
            // Kicking an existing session skips the MAX_ACTIVE check; resetting settled, sinceHit,
            // wetTicks, blockedSince and recoveryTarget makes recovery wait the full delay again.
            existing.body.kick(v(impulse)); existing.blockedSince = -1; existing.recoveryTarget = null; existing.settled = 0; existing.sinceHit = 0; existing.wetTicks = 0; return true;
        }
        // A MAX_ACTIVE of 0 or less means no limit; with 8 sessions and a limit of 8, a ninth
        // entity is refused.
        if (RagdollConfig.physics(Settings.Physics.MAX_ACTIVE) > 0 && SESSIONS.size() >= RagdollConfig.physics(Settings.Physics.MAX_ACTIVE)) return false;
        Session session = new Session(entity, impulse);
        SESSIONS.put(entity, session);
        entity.stopRiding();
        entity.stopFallFlying();
        // Vanilla gravity and motion are switched off because the body's center sets the position
        // each tick; fall distance is cleared so landing damage comes only from the session's own
        // peak tracking.
        entity.setNoGravity(true);
        // Players stay in the swimming pose for the whole session.
        if (entity instanceof ServerPlayer) entity.setPose(Pose.SWIMMING);
        if (entity instanceof Mob mob) mob.getNavigation().stop();
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;
        broadcast(entity, session);
        return true;
    }

    /**
     * Drags the body toward a target at most 12 blocks from its center. A running stand-up is
     * cancelled and physics resumes from the pose on screen, and controlledTicks of 3 holds off
     * recovery for 3 ticks unless the pull is repeated.
     */
    public static boolean pullToward(LivingEntity entity, Vec3 target) {
        Session s = SESSIONS.get(entity);
        if (s == null || !Double.isFinite(target.lengthSqr())
                || target.distanceTo(v(s.body.center())) > 12) return false;
        if (s.display != null) {
            s.body.adoptPose(s.display);
            s.display = null;
            s.recoveryTick = -1;
        }
        s.blockedSince = -1;
        s.controlledTicks = 3;
        s.sinceHit = 0;
        s.body.pullToward(v(target));
        return true;
    }

    /**
     * Ends a pull at once by clearing controlledTicks, hands the impulse to the body and restarts
     * the rest counters.
     */
    public static void releaseControl(LivingEntity entity, Vec3 impulse) {
        Session s = SESSIONS.get(entity);
        if (s == null) return;
        s.controlledTicks = 0;
        s.body.release(v(impulse));
        s.sinceHit = s.settled = 0;
        s.blockedSince = -1;
    }

    /**
     * Returns an empty list for inactive entities; during a stand-up the animated points are
     * returned.
     */
    public static List<V3> snapshot(LivingEntity entity) { Session s = SESSIONS.get(entity); return s == null ? List.of() : List.of(s.points()); }
    public static List<V3> snapshot(ServerPlayer player) { return snapshot((LivingEntity) player); }
    /**
     * Point 0 of the shown points, or null when the entity has no session.
     */
    public static Vec3 head(LivingEntity entity) { Session s = SESSIONS.get(entity); return s == null ? null : v(s.points()[0]); }

    /**
     * Doubles as the manual ragdoll toggle: without a session it starts one from the player's
     * movement plus the look direction scaled by MANUAL_IMPULSE; with one it tries to stand the
     * player up, escape a blocked spot, or in queue mode flip the pending request.
     */
    public static boolean requestStandUp(ServerPlayer player) {
        Session s = SESSIONS.get(player);
        if (s == null) {
            // The re-entry time set by finish keeps a player from dropping straight back into a
            // ragdoll within 10 ticks of getting up.
            if (!RagdollConfig.physics(Settings.Physics.MANUAL_ENABLED)
                    || player.level().getGameTime() < MANUAL_REENTRY.getOrDefault(player, Long.MIN_VALUE))
                return false;
            if (!start(player, player.getKnownMovement().add(player.getLookAngle().scale(RagdollConfig.physics(Settings.Physics.MANUAL_IMPULSE)))))
                return false;
            // Marks the session as player-started, so tick's automatic recovery skips it and
            // queued manual recovery applies instead.
            SESSIONS.get(player).manual = true;
            return true;
        }
        // No standing up while a pull is holding the body.
        if (s.controlledTicks > 0) return false;
        if (!player.isAlive() || player.level() != s.level) return false;
        // A stand-up already in progress counts as success.
        if (s.recoveryTick >= 0) return true;
        // Requests closer than 10 ticks apart are ignored; a request at age 25 after one at age 20
        // gives 5 and is refused.
        if (s.age - s.lastStandRequest < 10) return false;
        s.lastStandRequest = s.age;
        // A player who has been blocked for ESCAPE_DELAY ticks, has waited out the recovery delay
        // and is resting is teleported to a nearby free spot before any queued request is toggled.
        if (s.blockedSince >= 0
                && s.age - s.blockedSince >= RagdollConfig.physics(Settings.Physics.ESCAPE_DELAY)
                && s.sinceHit >= (RagdollConfig.physics(Settings.Physics.QUICK_RECOVERY) ? RagdollConfig.physics(Settings.Physics.QUICK_DELAY) : RagdollConfig.physics(Settings.Physics.MANUAL_DELAY))
                && (s.wetTicks > 0 || (s.supportedTicks >= 3 && s.body.translationSpeed() <= .25)))
            return emergencyRelease(player, s);
        // In queue mode one press arms the request and the next disarms it; tick then starts the
        // stand-up once the rest conditions hold.
        if (s.manual && RagdollConfig.physics(Settings.Physics.QUEUE_MANUAL)) {
            s.recoveryRequested = !s.recoveryRequested;
            if (!s.recoveryRequested) return true;
        }
        // Ticks still to wait: with a delay of 40 and sinceHit 25, wait is 15 and the request
        // fails.
        int wait = (RagdollConfig.physics(Settings.Physics.QUICK_RECOVERY) ? RagdollConfig.physics(Settings.Physics.QUICK_DELAY) : RagdollConfig.physics(Settings.Physics.MANUAL_DELAY)) - s.sinceHit;
        // Resting means in water, or grounded for at least 3 ticks with translation speed at most
        // .25.
        if (wait > 0 || (s.wetTicks == 0 && (s.supportedTicks < 3 || s.body.translationSpeed() > .25))) return false;
        // Once the body has been stuck for ESCAPE_DELAY ticks, an escape teleport replaces the
        // normal stand-up.
        if (s.blockedSince >= 0 && s.age - s.blockedSince >= RagdollConfig.physics(Settings.Physics.ESCAPE_DELAY))
            return emergencyRelease(player, s);
        return beginRecovery(player, s);
    }

    /**
     * Ends the session and moves the entity to a standing spot near the body.
     */
    public static void stop(LivingEntity entity) { finish(entity, SESSIONS.get(entity), true); }
    public static void stop(ServerPlayer player) { stop((LivingEntity) player); }

    /**
     * Stores the pre-ragdoll gravity flag under NoGravity, so a saved entity does not keep the
     * forced no-gravity, plus the start position as a fallback for restoreOnJoin.
     */
    public static void saveRecovery(LivingEntity entity, ValueOutput output) {
        Session s = SESSIONS.get(entity); if (s == null) return;
        output.putBoolean("NoGravity", s.noGravity);
        output.store("ragdoll_api_recovery", Vec3.CODEC, s.start);
    }

    /**
     * Only records the saved position; the entity is moved later, in restoreOnJoin.
     */
    public static void readRecovery(LivingEntity entity, ValueInput input) {
        input.read("ragdoll_api_recovery", Vec3.CODEC).ifPresent(pos -> RECOVERY.put(entity, pos));
    }

    /**
     * Stands a reloaded entity up at a free spot near where it is, falling back to its saved start
     * position; does nothing for entities with no recorded position.
     */
    static void restoreOnJoin(LivingEntity entity) {
        Vec3 fallback = RECOVERY.remove(entity); if (fallback == null) return;
        Vec3 target = standingPosition(entity, entity.position()); if (target == null) target = fallback;
        entity.setPose(Pose.STANDING);
        entity.fallDistance = 0;
        position(entity, target);
    }

    /**
     * Drops all state without restoring any entity, unlike stopAll.
     */
    static void clear() { SESSIONS.clear(); RECOVERY.clear(); MANUAL_REENTRY.clear(); }

    static V3 v(Vec3 p) { return new V3(p.x, p.y, p.z); }
    static Vec3 v(V3 p) { return new Vec3(p.x(), p.y(), p.z()); }

    // Fraction (0..1) of a sphere of the given radius that lies below the water surface
    static double immersion(ServerLevel level, V3 point, double radius) {
        // Only the block under the sphere's lowest point is checked. Example with radius .1 at y
        // 63.8: the bottom is 63.7, and a surface at 63.8 gives (63.8 - 63.7) / .2 = .5.
        BlockPos pos = BlockPos.containing(point.x(), point.y() - radius, point.z());
        FluidState fluid = level.getFluidState(pos);
        if (!fluid.is(FluidTags.WATER)) return 0;
        return Math.clamp((pos.getY() + fluid.getHeight(level, pos) - (point.y() - radius)) / (radius * 2), 0, 1);
    }

    /**
     * Advances one session by one server tick; the caller passes the session stored for this
     * entity.
     */
    static void tick(LivingEntity entity, Session s) {
        // Death, removal, spectator mode or a dimension change ends the session without moving the
        // entity.
        if (!entity.isAlive() || entity.isRemoved() || entity.isSpectator() || entity.level() != s.level) {
            finish(entity, s, false);
            return;
        }
        if (s.controlledTicks > 0) s.controlledTicks--;
        // While a stand-up animates, the physics body is frozen and only advanceRecovery runs.
        if (s.recoveryTick >= 0) {
            advanceRecovery(entity, s);
            return;
        }

        V3 center = s.body.center();
        // A body that reaches an unloaded chunk ends the session, standing the entity up nearby.
        if (!s.level.hasChunkAt(BlockPos.containing(center.x(), center.y(), center.z()))) {
            finish(entity, s, true);
            return;
        }
        // The search box covers every point at its current and predicted position, then grows by
        // the larger entity dimension, at least .75, so boxes reachable within this step are
        // included.
        List<BlockCollider.Box> boxes = new ArrayList<>();
        AABB box = new AABB(center.x(), center.y(), center.z(), center.x(), center.y(), center.z());
        for (int i = 0; i < Body.COUNT; i++) {
            V3 a = s.body.point(i), b = s.body.predictedPoint(i);
            box = box.minmax(new AABB(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()), Math.min(a.z(), b.z()),
                    Math.max(a.x(), b.x()), Math.max(a.y(), b.y()), Math.max(a.z(), b.z())));
        }
        box = box.inflate(Math.max(.75, Math.max(s.height, s.width)));
        for (VoxelShape shape : s.level.getBlockCollisions(entity, box))
            for (AABB b : shape.toAabbs())
                boxes.add(new BlockCollider.Box(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ));
        // The second argument flags point spheres above an ice block, tested .02 below the
        // sphere's bottom.
        BlockCollider collision = new BlockCollider(boxes, (p, r) -> {
            BlockState below = s.level.getBlockState(BlockPos.containing(p.x(), p.y() - r - .02, p.z()));
            return below.is(BlockTags.ICE);
        });
        // Water immersion is supplied per point sphere through immersion.
        s.body.step(collision, (p, r) -> immersion(s.level, p, r));

        s.age++; s.sinceHit++;
        // Any point with some immersion at radius .1 counts the whole body as wet.
        boolean wet = Arrays.stream(s.body.snapshot()).anyMatch(p -> immersion(s.level, p, .1) > 0);
        s.wetTicks = wet ? s.wetTicks + 1 : 0;
        double y = s.body.center().y();
        s.peak = Math.max(s.peak, y);
        // Water cancels fall tracking: peak follows the current height, so dropping into water
        // deals no landing damage.
        if (wet) {
            s.peak = y;
            s.airborne = false;
        } else {
            if (!collision.groundContact) s.airborne = true;
            // With LANDING_DAMAGE on, touching ground after time in the air damages drops over 3
            // blocks: a peak of 70 landing at 65 gives fall 5.
            if (collision.groundContact && s.airborne) {
                double fall = s.peak - y;
                s.airborne = false;
                s.peak = y;
                if (RagdollConfig.physics(Settings.Physics.LANDING_DAMAGE) && fall > 3)
                    entity.causeFallDamage(fall, 1, entity.damageSources().fall());
            }
            // While grounded, peak stays at the current height, so rolling down a slope is not
            // counted as a fall.
            if (collision.groundContact && !s.airborne) s.peak = y;
        }
        // Both counters reset on any tick with neither ground contact nor water; settled also
        // resets when speed is not below SETTLE_SPEED.
        s.supportedTicks = !collision.groundContact && !wet ? 0 : s.supportedTicks + 1;
        s.settled = !(collision.groundContact || wet)
                || !(s.body.speed() < RagdollConfig.physics(Settings.Physics.SETTLE_SPEED)) ? 0 : s.settled + 1;
        // Landing damage can kill the entity, which ends the session here without moving it.
        if (!entity.isAlive()) {
            finish(entity, s, false);
            return;
        }

        // The entity is anchored height/6 below the body center: 0.3 blocks for a 1.8-tall entity.
        Vec3 anchor = v(s.body.center()).add(0, -s.height / 6, 0);
        // Reapplied every tick so the entity carries no motion or fall distance of its own while
        // the body moves it.
        entity.setNoGravity(true);
        if (entity instanceof ServerPlayer) entity.setPose(Pose.SWIMMING);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;
        position(entity, anchor);
        // A sleeping body is broadcast only every 10th tick.
        if (!s.body.sleeping() || s.age % 10 == 0) broadcast(entity, s);

        // Queued manual requests start the stand-up once the delay has passed and the body rests,
        // without another press.
        if (s.manual && s.recoveryRequested && RagdollConfig.physics(Settings.Physics.QUEUE_MANUAL) && s.controlledTicks == 0
                && s.sinceHit >= (RagdollConfig.physics(Settings.Physics.QUICK_RECOVERY) ? RagdollConfig.physics(Settings.Physics.QUICK_DELAY) : RagdollConfig.physics(Settings.Physics.MANUAL_DELAY)) && (s.wetTicks > 0 || (s.supportedTicks >= 3 && s.body.translationSpeed() < .25)))
            beginRecovery(entity, s);
        // Automatic recovery applies only to sessions not started manually: quick mode needs 3
        // supported ticks under .25 speed, otherwise SETTLED_TICKS of settled rest after
        // AUTO_DELAY.
        if (!s.manual && s.controlledTicks == 0 && s.sinceHit >= (RagdollConfig.physics(Settings.Physics.QUICK_RECOVERY) ? RagdollConfig.physics(Settings.Physics.QUICK_DELAY) : RagdollConfig.physics(Settings.Physics.AUTO_DELAY))
                && (RagdollConfig.physics(Settings.Physics.QUICK_RECOVERY) ? s.supportedTicks >= 3 && s.body.translationSpeed() < .25 : s.settled >= RagdollConfig.physics(Settings.Physics.SETTLED_TICKS)))
            beginRecovery(entity, s);
    }

    /**
     * Tries a standing spot at the midpoint of points 3 and 4, then a crawling spot there, then up
     * to 32 ring spots, which also need a clear straight path. The session is finished without its
     * own repositioning before the player is moved.
     */
    private static boolean emergencyRelease(ServerPlayer player, Session s) {
        Vec3 center = v(s.points()[3].add(s.points()[4]).mul(.5));
        Vec3 target = standingPosition(player, center);
        boolean crawl = false;
        if (target == null) {
            target = standingPosition(player, center, Pose.SWIMMING);
            crawl = target != null;
        }
        // Search rings around the body for a free spot reachable in a straight line
        for (double radius = .5; target == null && radius <= 2; radius += .5)
            for (int i = 0; target == null && i < 8; i++) {
                // Eight directions 45 degrees apart on radii .5, 1, 1.5 and 2; candidates in
                // unloaded chunks are skipped.
                double a = i * Math.PI / 4;
                Vec3 c = center.add(Math.cos(a) * radius, 0, Math.sin(a) * radius);
                if (!s.level.hasChunkAt(BlockPos.containing(c))) continue;
                Vec3 safe = standingPosition(player, c);
                if (safe != null && escapePathClear(player, center, safe)) target = safe;
            }
        if (target == null) return false;
        finish(player, s, false);
        // The swimming pose is set after finish has restored the old pose, so the player crawls
        // out of a low gap.
        if (crawl) player.setPose(Pose.SWIMMING);
        position(player, target);
        return true;
    }

    /**
     * Sweeps a swimming-sized box along the straight line in steps of at most .15 blocks: a
     * distance of 1 gives 7 steps. The start position itself is not tested.
     */
    private static boolean escapePathClear(ServerPlayer player, Vec3 from, Vec3 target) {
        EntityDimensions size = player.getDimensions(Pose.SWIMMING);
        double half = size.width() / 2;
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(target) / .15));
        for (int i = 1; i <= steps; i++) {
            Vec3 q = from.lerp(target, (double) i / steps);
            if (!player.level().noCollision(player, new AABB(q.x - half, q.y, q.z - half,
                    q.x + half, q.y + size.height(), q.z + half))) return false;
        }
        return true;
    }

    /**
     * Returns false when a stand-up is already running or no free spot exists; in the latter case
     * blockedSince records the first failure.
     */
    private static boolean beginRecovery(LivingEntity entity, Session s) {
        if (s.recoveryTick >= 0) return false;
        // In water the entity leaves in the swimming pose at the body center, provided a
        // swimming-sized box fits there.
        if (s.wetTicks > 0) {
            Vec3 center = v(s.body.center());
            EntityDimensions size = entity.getDimensions(Pose.SWIMMING);
            double half = size.width() / 2;
            if (!entity.level().noCollision(entity, new AABB(center.x - half, center.y, center.z - half,
                    center.x + half, center.y + size.height(), center.z + half))) {
                if (s.blockedSince < 0) s.blockedSince = s.age;
                return false;
            }
            finish(entity, s, false);
            entity.setPose(Pose.SWIMMING);
            position(entity, center);
            return true;
        }
        Vec3 target = standingPosition(entity, v(s.body.center()));
        if (target == null) {
            if (s.blockedSince < 0) s.blockedSince = s.age;
            return false;
        }
        // Mobs get no animation: finish with repositioning searches for a standing spot again and
        // moves them there.
        if (!(entity instanceof ServerPlayer)) {
            finish(entity, s, true);
            return true;
        }
        s.recoveryTarget = target;
        s.recoveryStart = s.body.snapshot();
        // Facing comes from the center toward the midpoint of points 1 and 2, turned into yaw with
        // atan2(-x, z); below .3 of horizontal length the entity's own yaw is kept instead.
        V3 forward = V3.mix(s.recoveryStart[1], s.recoveryStart[2], .5).sub(s.body.center());
        s.recoveryYaw = Math.hypot(forward.x(), forward.z()) > .3
                ? Math.atan2(-forward.x(), forward.z()) : Math.toRadians(entity.getYRot());
        entity.setYRot((float) Math.toDegrees(s.recoveryYaw));
        // The first frames show the resting pose before the motion moves any point.
        s.display = s.recoveryStart;
        s.recoveryTick = 0;
        return true;
    }

    /**
     * Steps a player's stand-up by one tick. Each tick rechecks that a block top lies within .01
     * of the target height and that the standing box is free; if not, physics resumes from the
     * pose on screen.
     */
    private static void advanceRecovery(LivingEntity entity, Session s) {
        EntityDimensions size = entity.getDimensions(Pose.STANDING);
        double half = size.width() / 2;
        Vec3 q = s.recoveryTarget;
        boolean supported = false;
        AABB supportArea = new AABB(q.x - half, q.y - .05, q.z - half, q.x + half, q.y + .001, q.z + half);
        for (VoxelShape shape : s.level.getBlockCollisions(entity, supportArea))
            for (AABB box : shape.toAabbs())
                if (Math.abs(box.maxY - q.y) < .01) {
                    supported = true;
                    break;
                }
        if (!supported || !s.level.noCollision(entity, new AABB(q.x - half, q.y, q.z - half,
                q.x + half, q.y + size.height(), q.z + half))) {
            s.body.adoptPose(s.display);
            s.display = null;
            s.recoveryTick = -1;
            if (s.blockedSince < 0) s.blockedSince = s.age;
            return;
        }
        s.recoveryTick++;
        s.age++;
        s.sinceHit++;
        // The motion is sampled at recoveryTick times RECOVERY_SPEED; with speed .5 the fourth
        // tick samples time 2.
        V3[] next = StandUpMotion.sample(s.recoveryStart, v(q), s.recoveryYaw, s.width / .6,
                s.height / 1.8, s.recoveryTick * RagdollConfig.physics(Settings.Physics.RECOVERY_SPEED));
        List<BlockCollider.Box> boxes = new ArrayList<>();
        AABB area = new AABB(q.x - s.width * 2, q.y - .3, q.z - s.height * 2,
                q.x + s.width * 2, q.y + s.height + .5, q.z + s.height * 2);
        for (VoxelShape shape : s.level.getBlockCollisions(entity, area))
            for (AABB collision : shape.toAabbs())
                boxes.add(new BlockCollider.Box(collision.minX, collision.minY, collision.minZ,
                        collision.maxX, collision.maxY, collision.maxZ));
        // This collider is built without the ice test used in tick.
        BlockCollider collider = new BlockCollider(boxes);
        for (int i = 0; i < Body.COUNT; i++) {
            // Sphere radii are .22 for point 0, .17 for points 1 to 4 and .13 for the rest, scaled
            // by the smaller size ratio; a 0.6 by 1.8 entity keeps them unchanged.
            double radius = (i == 0 ? .22 : i < 5 ? .17 : .13) * Math.min(s.width / .6, s.height / 1.8);
            V3 safePoint = collider.move(s.display[i], next[i], radius);
            // Abort the animation if a block pushes a joint too far off its path
            if (safePoint.sub(next[i]).length() > .12) {
                s.body.adoptPose(s.display);
                s.display = null;
                s.recoveryTick = -1;
                s.settled = 0;
                if (s.blockedSince < 0) s.blockedSince = s.age;
                return;
            }
            next[i] = safePoint;
        }
        // Only fully accepted frames replace display, so an aborted tick leaves the last valid
        // pose for adoptPose.
        s.display = next;
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;
        position(entity, q);
        broadcast(entity, s);
        // Ends once sampled time reaches the motion's duration plus HOLD; finish sees recoveryTick
        // >= 0 and puts the entity on recoveryTarget.
        if (s.recoveryTick * RagdollConfig.physics(Settings.Physics.RECOVERY_SPEED)
                >= StandUpMotion.duration(s.recoveryStart, s.recoveryYaw) + StandUpMotion.HOLD) finish(entity, s, true);
    }

    /**
     * Moves under 1e-5 blocks are skipped; players are moved through their connection's teleport
     * with their current rotation so the client follows.
     */
    private static void position(LivingEntity entity, Vec3 target) {
        if (entity.position().distanceToSqr(target) < 1.0e-10) return;
        if (entity instanceof ServerPlayer player)
            player.connection.teleport(target.x, target.y, target.z, player.getYRot(), player.getXRot());
        else entity.setPos(target);
    }

    /**
     * Restores the entity and ends its session; a second call for the same entity finds no entry
     * and does nothing.
     */
    static void finish(LivingEntity entity, Session s, boolean reposition) {
        if (s == null || SESSIONS.remove(entity) == null) return;
        // Starts the 10-tick cooldown checked by requestStandUp.
        if (entity instanceof ServerPlayer player) MANUAL_REENTRY.put(player, s.level.getGameTime() + 10);
        entity.setNoGravity(s.noGravity);
        entity.setPose(s.pose);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;
        // Repositioning uses the stand-up target when an animation was running, else a standing
        // spot near the body, else the body center itself.
        if (reposition && entity.isAlive() && entity.level() == s.level) {
            Vec3 target = s.recoveryTarget != null && s.recoveryTick >= 0
                    ? s.recoveryTarget : standingPosition(entity, v(s.body.center()));
            if (target == null) target = v(s.body.center());
            position(entity, target);
        }
        // A null session sends an empty frame with age -1 for the ended ragdoll.
        broadcast(entity, null);
    }

    /**
     * Searches with the standing pose.
     */
    private static Vec3 standingPosition(LivingEntity entity, Vec3 near) {
        return standingPosition(entity, near, Pose.STANDING);
    }

    // Highest free floor height near the given point where the entity fits in the given pose
    private static Vec3 standingPosition(LivingEntity entity, Vec3 near, Pose pose) {
        // Candidates are the top faces of collision boxes in a column from the pose height plus
        // .25 below the point to .5 above it; a point in water adds its own height. Tops above
        // near.y + .5 are skipped because a box can reach past the column. Example: near.y 64.3
        // with tops at 64 and 63 tries 64 first.
        EntityDimensions size = entity.getDimensions(pose);
        double half = size.width() / 2;
        AABB box = new AABB(near.x - half, near.y - size.height() - .25, near.z - half,
                near.x + half, near.y + .5, near.z + half);
        // Highest first, and a height shared by several boxes is tried once.
        TreeSet<Double> heights = new TreeSet<>(Comparator.reverseOrder());
        for (VoxelShape shape : entity.level().getBlockCollisions(entity, box))
            for (AABB part : shape.toAabbs()) heights.add(part.maxY);
        if (entity.level().getFluidState(BlockPos.containing(near)).is(FluidTags.WATER))
            heights.add(near.y);
        for (double y : heights) {
            if (y > near.y + .5) continue;
            Vec3 q = new Vec3(near.x, y, near.z);
            AABB feet = new AABB(q.x - half, q.y, q.z - half, q.x + half, q.y + size.height(), q.z + half);
            if (entity.level().noCollision(entity, feet)) return q;
        }
        return null;
    }

    /**
     * A ragdolled player gets its own frame directly; tracking players other than the entity get
     * one too, so nobody receives it twice.
     */
    static void broadcast(LivingEntity entity, Session s) {
        if (entity instanceof ServerPlayer player) send(player, entity, s);
        for (ServerPlayer viewer : PlayerLookup.tracking(entity))
            if (viewer != entity) send(viewer, entity, s);
    }

    /**
     * Viewers without the RagdollFrame channel are skipped silently.
     */
    static void send(ServerPlayer viewer, LivingEntity entity, Session s) {
        if (ServerPlayNetworking.canSend(viewer, RagdollFrame.TYPE)) ServerPlayNetworking.send(viewer,
                new RagdollFrame(entity.getId(), s == null ? -1 : s.age, s == null ? new V3[0] : s.points()));
    }
}
