/*
 * Declares the typed options of three configuration schemas, one per nested holder: server ragdoll
 * physics and recovery, server hit triggers and launches, and client camera and visuals. Each
 * holder first builds its schema with a header text, then registers its options through the
 * schema's bool, integer, number and ids factories. The Option handle each factory returns is kept
 * in a public constant for other code to read. Integer and number options pass a default followed
 * by a lower and upper bound; every default declared here lies inside its bounds. Every field is a
 * static final reference, so any changing state sits inside the schema and option objects.
 */
package de.fenvodex.ragdollapi.config;

import java.util.List;

/** Typed option definitions for the configuration files. */
public final class Settings {
    /**
     * Private so the outer class cannot be instantiated; it only groups the three holders, whose
     * constants are reached statically, for example as Settings.Physics.GRAVITY.
     */
    private Settings() {}

    /**
     * Holds the server gameplay schema. Java initializes a nested class lazily, on the first
     * access to one of its static members, so this schema and its options are built at that moment
     * and not when Settings itself is loaded.
     */
    public static final class Physics {
        /**
         * Must stay the first static field in the holder. Static initializers run in textual order
         * and every option below calls a method on this reference. If it were moved lower it would
         * still be null during those calls, and class initialization would fail with a
         * NullPointerException.
         */
        public static final ConfigSchema SCHEMA = new ConfigSchema(
                "Ragdoll Physics API - SERVER gameplay. Reload with /ragdollconfig reload (operator).");

        public static final ConfigSchema.Option<Boolean> SLEEP = SCHEMA.bool("performance.sleepRestingBodies", true,
                "Skip the joint solver for settled dry bodies. Support and water are checked every tick; hits and grabs wake immediately.");
        public static final ConfigSchema.Option<Boolean> SELF_COLLISION = SCHEMA.bool("physics.selfCollision", true,
                "Separate limb capsules from the torso, head, and one another.");
        public static final ConfigSchema.Option<Boolean> QUEUE_MANUAL = SCHEMA.bool("manual.queueRecovery", true,
                "Remember an early stand-up key press until the delay and safe footing allow recovery. A second press cancels. Manual ragdolls without a request remain down.");
        /**
         * Still registered although its description marks it as legacy, so config files that
         * contain this key keep matching an option the schema knows.
         */
        public static final ConfigSchema.Option<Boolean> MANUAL_FEEDBACK = SCHEMA.bool("manual.feedback", false,
                "Legacy setting accepted for old configs. Automatic ragdoll status messages have been removed.");
        public static final ConfigSchema.Option<Boolean> MANUAL_ENABLED = SCHEMA.bool("manual.enabled", true,
                "Allow the ragdoll key to start a manual session. Disabling this never blocks recovery from an existing session.");
        public static final ConfigSchema.Option<Boolean> QUICK_RECOVERY = SCHEMA.bool("recovery.quickRecovery", true,
                "Begin recovery after the delay once the body has ground support; do not wait for every limb to stop twitching.");
        /**
         * The same key string, general.enabled, is also registered in Hit; each holder registers
         * on its own schema instance.
         */
        public static final ConfigSchema.Option<Boolean> ENABLED = SCHEMA.bool("general.enabled", true,
                "Master switch for all new ragdolls, including API calls.");
        public static final ConfigSchema.Option<Boolean> PLAYERS = SCHEMA.bool("entities.players", true,
                "Allow player ragdolls.");
        public static final ConfigSchema.Option<Boolean> MOBS = SCHEMA.bool("entities.mobs", true,
                "Allow non-player living entity ragdolls. The Ender Dragon is always excluded.");
        /**
         * One of the few Physics booleans that defaults to false, so creative players are excluded
         * until a config turns this on.
         */
        public static final ConfigSchema.Option<Boolean> CREATIVE = SCHEMA.bool("entities.creativePlayers", false,
                "Allow creative players when a mod explicitly triggers a ragdoll. Does not bypass damage immunity.");
        public static final ConfigSchema.Option<Boolean> WATER = SCHEMA.bool("water.enabled", true,
                "Allow new ragdolls to start in water.");
        public static final ConfigSchema.Option<Boolean> LAVA_RECOVERY = SCHEMA.bool("recovery.endInLava", true,
                "Legacy setting, accepted for compatibility; recovery.autoDelayTicks now controls automatic recovery.");
        public static final ConfigSchema.Option<Boolean> LANDING_DAMAGE = SCHEMA.bool("damage.landingDamage", true,
                "Apply landing fall damage during the simulation. In-wall suffocation is blocked while ragdolled; drowning is unchanged.");

        /**
         * The id-list factory takes no default argument, so the initial list contents are decided
         * inside the schema; per its description, this list restricts entities only when it is
         * nonempty.
         */
        public static final ConfigSchema.Option<List<String>> ALLOW_ENTITIES = SCHEMA.ids("entities.allowList",
                "If nonempty, only these entity registry IDs may ragdoll. Players use minecraft:player.");
        public static final ConfigSchema.Option<List<String>> DENY_ENTITIES = SCHEMA.ids("entities.denyList",
                "Entity registry IDs that never ragdoll. Deny wins over allow.");
        /**
         * Dimensions have only a deny list in this schema; there is no matching allow list.
         */
        public static final ConfigSchema.Option<List<String>> DENY_DIMENSIONS = SCHEMA.ids("dimensions.denyList",
                "Dimension registry IDs where ragdolls cannot start.");

        /**
         * The descriptions equate 60 ticks with 3 seconds, which is 20 ticks per second. This
         * default of 100 ticks is therefore 5 seconds, and the bounds span 1 to 60 seconds.
         */
        public static final ConfigSchema.Option<Integer> ESCAPE_DELAY = SCHEMA.integer("recovery.emergencyReleaseTicks", 100, 20, 1200,
                "Allow a local escape after recovery has remained blocked this many ticks. The normal animation is always tried first.");
        public static final ConfigSchema.Option<Integer> QUICK_DELAY = SCHEMA.integer("recovery.quickDelayTicks", 60, 0, 1200,
                "Delay for automatic and R-key recovery when quickRecovery is enabled. Default: 3 seconds.");
        /**
         * The lower bound of 20 ticks (1 second) is stricter than QUICK_DELAY's 0, and the upper
         * bound of 12000 ticks is 10 minutes.
         */
        public static final ConfigSchema.Option<Integer> AUTO_DELAY = SCHEMA.integer("recovery.autoDelayTicks", 60, 20, 12000,
                "Minimum ticks after the most recent hit before recovery on settled ground. Manual ragdolls never recover automatically.");
        public static final ConfigSchema.Option<Integer> MANUAL_DELAY = SCHEMA.integer("recovery.manualDelayTicks", 60, 20, 1200,
                "Ticks since the last hit before the stand-up key can work. Default: 3 seconds.");
        public static final ConfigSchema.Option<Integer> EXTRA_REST = SCHEMA.integer("recovery.extraRestTicks", 60, 0, 1200,
                "Legacy setting, accepted for compatibility; recovery.autoDelayTicks now controls automatic recovery.");
        /**
         * 0 is both the lower bound and the unlimited value, so the smallest real cap a config can
         * express is 1 session.
         */
        public static final ConfigSchema.Option<Integer> MAX_ACTIVE = SCHEMA.integer("performance.maxActiveRagdolls", 128, 0, 1024,
                "Maximum simultaneous sessions across the server. 0 means unlimited; existing sessions can still take hits.");
        /**
         * The lower bound equals the default, so a config can raise the substep count but cannot
         * go below 4.
         */
        public static final ConfigSchema.Option<Integer> SUBSTEPS = SCHEMA.integer("physics.substeps", 4, 4, 16,
                "Physics substeps per game tick. More costs more CPU.");
        /**
         * Solver work per tick grows with both settings. The defaults give 4 substeps times 8
         * iterations, 32 passes, and the maxima give 16 times 20, 320 passes.
         */
        public static final ConfigSchema.Option<Integer> ITERATIONS = SCHEMA.integer("physics.constraintIterations", 8, 4, 20,
                "Joint solver iterations per substep.");
        /**
         * This and the next two tick options all point to AUTO_DELAY in their descriptions, yet
         * each keeps its own default and bounds.
         */
        public static final ConfigSchema.Option<Integer> MIN_TICKS = SCHEMA.integer("recovery.minimumTicks", 80, 0, 1200,
                "Legacy setting, accepted for compatibility; recovery.autoDelayTicks now controls automatic recovery.");
        public static final ConfigSchema.Option<Integer> MAX_TICKS = SCHEMA.integer("recovery.maximumTicks", 600, 1, 12000,
                "Legacy setting, accepted for compatibility; recovery.autoDelayTicks now controls automatic recovery.");
        /**
         * The count must be consecutive; with the default of 10 ticks, the body has to stay
         * grounded and quiet for half a second.
         */
        public static final ConfigSchema.Option<Integer> SETTLED_TICKS = SCHEMA.integer("recovery.settledTicks", 10, 1, 200,
                "Consecutive grounded quiet ticks before automatic recovery.");
        public static final ConfigSchema.Option<Integer> WATER_TICKS = SCHEMA.integer("water.maximumTicks", 240, 1, 1200,
                "Legacy setting, accepted for compatibility; recovery.autoDelayTicks now controls automatic recovery.");
        /**
         * Both search options are kept only for compatibility; their bounds of 0 to 8 blocks still
         * apply to any value a config supplies.
         */
        public static final ConfigSchema.Option<Integer> SEARCH_RADIUS = SCHEMA.integer("recovery.searchRadius", 2, 0, 8,
                "Legacy option retained for compatibility. Recovery no longer moves sideways.");
        public static final ConfigSchema.Option<Integer> SEARCH_UP = SCHEMA.integer("recovery.searchUpBlocks", 2, 0, 8,
                "Legacy option retained for compatibility. Recovery uses actual support surfaces below the body.");

        /**
         * Angles are in degrees. Both limits share 180 as their upper bound, which the
         * descriptions treat as no limit. The neck range starts at 45 and the leg range at 80.
         */
        public static final ConfigSchema.Option<Double> NECK_ANGLE = SCHEMA.number("physics.neckAngleLimit", 85.0, 45.0, 180.0,
                "Maximum head bend away from the torso's upright axis, in degrees. 180 disables the limit.");
        public static final ConfigSchema.Option<Double> LEG_ANGLE = SCHEMA.number("physics.legAngleLimit", 115.0, 80.0, 180.0,
                "Maximum leg bend away from the downward torso axis. 180 disables the limit.");
        /**
         * At the 0.5 lower bound the stand-up animation runs at half speed, and at the 2.0 upper
         * bound at double speed. The wait before recovery starts stays the same either way.
         */
        public static final ConfigSchema.Option<Double> RECOVERY_SPEED = SCHEMA.number("recovery.animationSpeed", 1.0, 0.5, 2.0,
                "Stand-up animation speed multiplier. Does not change the delay before recovery.");
        public static final ConfigSchema.Option<Double> MANUAL_IMPULSE = SCHEMA.number("manual.forwardImpulse", 0.04, 0.0, 2.0,
                "Small forward tip when using the manual key; inherited motion is preserved.");
        /**
         * Units are blocks per tick squared; the 0.3 upper bound is a bit under four times the
         * 0.08 default, and 0 removes gravity entirely.
         */
        public static final ConfigSchema.Option<Double> GRAVITY = SCHEMA.number("physics.gravity", 0.08, 0.0, 0.3,
                "Downward acceleration in blocks per tick squared.");
        /**
         * A retention of 1.0, the upper bound, keeps all air velocity; the 0.998 default loses 0.2
         * percent per step at the calibration point.
         */
        public static final ConfigSchema.Option<Double> DAMPING = SCHEMA.number("physics.airDamping", 0.998, 0.8, 1.0,
                "Air velocity retention calibrated at 8 substeps; automatically adjusted for other quality settings.");
        public static final ConfigSchema.Option<Double> FRICTION = SCHEMA.number("physics.groundFriction", 0.84, 0.0, 1.0,
                "Ice slip factor; higher values preserve more speed on ice. Other dry ground always grips.");
        /**
         * At 20 ticks per second, the 3.5 blocks per tick default equals 70 blocks per second, and
         * the 8.0 upper bound equals 160.
         */
        public static final ConfigSchema.Option<Double> SPEED_CAP = SCHEMA.number("physics.maximumSpeed", 3.5, 0.1, 8.0,
                "Maximum initial/repeated impulse speed per joint, in blocks per tick.");
        public static final ConfigSchema.Option<Double> SPIN = SCHEMA.number("physics.spinMultiplier", 1.0, 0.0, 5.0,
                "Strength of tipping from the hit direction and current torso orientation. 0 disables added spin.");
        /**
         * With the 0.26 default, 74 percent of velocity remains after one submerged tick and about
         * 55 percent after two; the 0.95 upper bound still leaves 5 percent per tick.
         */
        public static final ConfigSchema.Option<Double> WATER_DRAG = SCHEMA.number("water.drag", 0.26, 0.0, 0.95,
                "Fraction of velocity lost per submerged tick.");
        /**
         * The default of 0.092 is 0.012 above the 0.08 gravity default, the comparison the
         * description asks for; the 0.4 upper bound exceeds gravity's own maximum of 0.3.
         */
        public static final ConfigSchema.Option<Double> BUOYANCY = SCHEMA.number("water.buoyancy", 0.092, 0.0, 0.4,
                "Upward acceleration at full immersion. Compare with physics.gravity.");
        /**
         * The lower bound is 0.001 rather than 0, so a config cannot demand a perfectly motionless
         * body.
         */
        public static final ConfigSchema.Option<Double> SETTLE_SPEED = SCHEMA.number("recovery.settleSpeed", 0.035, 0.001, 0.5,
                "Maximum average joint speed for settled recovery.");
    }

    /**
     * Holds the server schema for damage reactions, creative tools and launches; it has its own
     * header text and its own initialization, and the same rule holds: SCHEMA must come before the
     * options.
     */
    public static final class Hit {
        public static final ConfigSchema SCHEMA = new ConfigSchema(
                "Ragdoll Hit - SERVER triggers and damage. Reload with /ragdollconfig reload (operator).");

        public static final ConfigSchema.Option<Boolean> ENABLED = SCHEMA.bool("general.enabled", true,
                "Enable this addon's damage reactions and fall-damage modifiers.");
        /**
         * Defaults to false, matching the manual-only preset named in its description; every other
         * tools option below only tunes these tools.
         */
        public static final ConfigSchema.Option<Boolean> TOOLS_ENABLED = SCHEMA.bool("tools.enabled", false,
                "Enable the creative-only bonk stick and Herobrine hand. Disabled in the manual-only default preset.");
        /**
         * The three attacker-source triggers default to false while the damage-kind triggers below
         * default to true. PROJECTILE's description requires an attacker-source switch as well, so
         * the default values leave projectile reactions off.
         */
        public static final ConfigSchema.Option<Boolean> PVP = SCHEMA.bool("triggers.playerAttacks", false,
                "React to damage attributed to another player.");
        public static final ConfigSchema.Option<Boolean> MOB = SCHEMA.bool("triggers.mobAttacks", false,
                "React to damage attributed to another living mob.");
        public static final ConfigSchema.Option<Boolean> ENVIRONMENT = SCHEMA.bool("triggers.environment", false,
                "React to damage with no other living attacker, including self-damage.");
        public static final ConfigSchema.Option<Boolean> PROJECTILE = SCHEMA.bool("triggers.projectiles", true,
                "React to projectile damage. The attacker/environment switch must also allow it.");
        public static final ConfigSchema.Option<Boolean> FIRE = SCHEMA.bool("triggers.fire", true,
                "React to fire-tagged damage. Does not grant fire immunity.");
        public static final ConfigSchema.Option<Boolean> FALL = SCHEMA.bool("triggers.falls", true,
                "Start a ragdoll after a normal fall. Landing damage never restarts an active session.");
        public static final ConfigSchema.Option<Boolean> DROWNING = SCHEMA.bool("triggers.drowning", true,
                "React to drowning damage. Does not prevent drowning damage.");
        public static final ConfigSchema.Option<Boolean> SUFFOCATION = SCHEMA.bool("triggers.suffocation", true,
                "React to the first in-wall suffocation hit; active ragdolls are immune.");
        public static final ConfigSchema.Option<Boolean> EXPLOSION = SCHEMA.bool("triggers.explosions", true,
                "React to explosion-tagged damage.");
        public static final ConfigSchema.Option<Boolean> REPEAT = SCHEMA.bool("triggers.additionalHits", true,
                "Allow hits to add impulses while already ragdolling. Cooldown and chance still apply.");
        public static final ConfigSchema.Option<Boolean> PLAYER_LAUNCH = SCHEMA.bool("launch.fromPlayers", true,
                "Use the custom launch when another player attacks.");
        public static final ConfigSchema.Option<Boolean> MOB_LAUNCH = SCHEMA.bool("launch.fromMobs", true,
                "Use the custom launch when another living mob attacks.");

        public static final ConfigSchema.Option<List<String>> ALLOW_DAMAGE = SCHEMA.ids("damageTypes.allowList",
                "If nonempty, only these damage type registry IDs can trigger a reaction.");
        public static final ConfigSchema.Option<List<String>> DENY_DAMAGE = SCHEMA.ids("damageTypes.denyList",
                "Damage type registry IDs that never trigger a reaction. Damage itself is unchanged.");

        /**
         * The lower bound is 1, so the creative tools always have at least a one-tick gap between
         * actions.
         */
        public static final ConfigSchema.Option<Integer> TOOL_COOLDOWN = SCHEMA.integer("tools.cooldownTicks", 6, 1, 200,
                "Ticks between creative toy actions.");
        /**
         * Counted per entity; the 12000-tick upper bound is 10 minutes at 20 ticks per second.
         */
        public static final ConfigSchema.Option<Integer> COOLDOWN = SCHEMA.integer("triggers.cooldownTicks", 0, 0, 12000,
                "Minimum ticks between accepted reactions for each entity. 0 disables cooldown.");

        public static final ConfigSchema.Option<Double> TOOL_REACH = SCHEMA.number("tools.reach", 8.0, 1.0, 16.0,
                "Maximum creative toy target distance.");
        public static final ConfigSchema.Option<Double> TOOL_THROW = SCHEMA.number("tools.throwSpeed", 0.8, 0.0, 8.0,
                "Herobrine hand throw speed. Troll Edition uses 3.2.");
        public static final ConfigSchema.Option<Double> TOOL_UP = SCHEMA.number("tools.throwUpward", 0.2, 0.0, 4.0,
                "Extra upward impulse from the hand.");
        public static final ConfigSchema.Option<Double> TOOL_HOLD = SCHEMA.number("tools.holdDistance", 2.4, 1.0, 6.0,
                "Distance in front of the holder.");
        public static final ConfigSchema.Option<Double> TOOL_BONK = SCHEMA.number("tools.bonkSpeed", 0.25, 0.0, 4.0,
                "Forward bonk-stick impulse.");
        public static final ConfigSchema.Option<Double> TOOL_BONK_UP = SCHEMA.number("tools.bonkUpward", 0.1, 0.0, 2.0,
                "Upward bonk-stick impulse.");
        /**
         * Bounds of 0 to 1 keep the value a probability; the default of 1.0 accepts every eligible
         * hit.
         */
        public static final ConfigSchema.Option<Double> CHANCE = SCHEMA.number("triggers.chance", 1.0, 0.0, 1.0,
                "Probability per eligible hit: 1 always, 0 never, 0.25 one in four.");
        public static final ConfigSchema.Option<Double> MIN_DAMAGE = SCHEMA.number("triggers.minimumDamage", 0.0, 0.0, 1000.0,
                "Minimum damage amount entering the hurt method; not final health loss after armor.");
        /**
         * The player and mob launch pairs share identical defaults, 0.45 horizontal and 0.18
         * upward in blocks per tick, so attacker type makes no difference until a config changes
         * one pair.
         */
        public static final ConfigSchema.Option<Double> PLAYER_HORIZONTAL = SCHEMA.number("launch.playerHorizontal", 0.45, 0.0, 8.0,
                "Horizontal launch speed from player attackers, blocks per tick.");
        public static final ConfigSchema.Option<Double> PLAYER_UP = SCHEMA.number("launch.playerUpward", 0.18, 0.0, 8.0,
                "Upward launch speed from player attackers.");
        public static final ConfigSchema.Option<Double> MOB_HORIZONTAL = SCHEMA.number("launch.mobHorizontal", 0.45, 0.0, 8.0,
                "Horizontal launch speed from mob attackers. Equal to playerHorizontal by default.");
        public static final ConfigSchema.Option<Double> MOB_UP = SCHEMA.number("launch.mobUpward", 0.18, 0.0, 8.0,
                "Upward launch speed from mob attackers.");
        /**
         * Scales only custom attacker launches; EXISTING_VELOCITY is the multiplier used when no
         * custom launch applies.
         */
        public static final ConfigSchema.Option<Double> PROJECTILE_SCALE = SCHEMA.number("launch.projectileMultiplier", 1.0, 0.0, 5.0,
                "Multiplier for custom attacker launches caused by projectiles.");
        public static final ConfigSchema.Option<Double> EXISTING_VELOCITY = SCHEMA.number("launch.existingVelocityMultiplier", 1.0, 0.0, 5.0,
                "Multiplier for inherited velocity when no custom attacker launch is used.");
        /**
         * The multiplier applies only while the entity is already ragdolling. 0 makes it immune,
         * the 0.5 default halves fall damage and the 2.0 upper bound doubles it.
         */
        public static final ConfigSchema.Option<Double> PLAYER_FALL = SCHEMA.number("damage.playerFallMultiplier", 0.5, 0.0, 2.0,
                "Fall damage multiplier only while a player is already ragdolling: 0 immune, 0.5 half, 1 normal.");
        public static final ConfigSchema.Option<Double> MOB_FALL = SCHEMA.number("damage.mobFallMultiplier", 0.5, 0.0, 2.0,
                "Fall damage multiplier only while a non-player entity is already ragdolling.");
    }

    /**
     * Holds the client camera and visuals schema; its header names a separate reload command, so
     * it is reloaded apart from the two server holders.
     */
    public static final class Camera {
        public static final ConfigSchema SCHEMA = new ConfigSchema(
                "Ragdoll camera - CLIENT preference. Reload with /ragdollcamera reload, or restart the client.");

        public static final ConfigSchema.Option<Boolean> ENABLED = SCHEMA.bool("camera.enabled", true,
                "Enable ragdoll camera changes. Server physics is unaffected.");
        public static final ConfigSchema.Option<Boolean> FIRST = SCHEMA.bool("camera.rotateFirstPerson", true,
                "Follow body rotation in first person.");
        public static final ConfigSchema.Option<Boolean> THIRD = SCHEMA.bool("camera.rotateThirdPerson", true,
                "Legacy option retained for compatibility. Third-person cameras stay upright.");
        public static final ConfigSchema.Option<Boolean> FOLLOW_HEAD = SCHEMA.bool("camera.followHead", true,
                "Position the camera at the simulated head.");
        public static final ConfigSchema.Option<Boolean> MOUSE_LOOK = SCHEMA.bool("camera.allowMouseLook", true,
                "Legacy option retained for compatibility. Mouse look is locked during ragdoll and get-up.");
        public static final ConfigSchema.Option<Boolean> MOB_LIMBS = SCHEMA.bool("visuals.mobLimbMotion", true,
                "Animate standard humanoid/quadruped mob limbs. Off keeps whole-body tumbling.");

        /**
         * Both ends are named in the description: 0 keeps the horizon level and 1 follows full
         * body roll. The 0.15 default passes a small part of the roll through.
         */
        public static final ConfigSchema.Option<Double> ROLL = SCHEMA.number("camera.rollStrength", 0.15, 0.0, 1.0,
                "Camera comfort: 0 keeps the horizon upright, 1 follows full body roll. Does not change body physics.");
        /**
         * This time is declared as a Double option, while the interpolation and timeout
         * milliseconds below are Integer options, so readers must call the matching Option type.
         */
        public static final ConfigSchema.Option<Double> SMOOTHING = SCHEMA.number("camera.rotationSmoothingMillis", 140.0, 0.0, 500.0,
                "Frame-rate independent camera rotation smoothing. 0 follows the buffered body directly.");

        /**
         * The lower bound of 100 ms is nonzero, so returning to the normal camera always blends
         * and never jumps.
         */
        public static final ConfigSchema.Option<Double> RETURN_TIME = SCHEMA.number("camera.returnMillis", 650.0, 100.0, 2000.0,
                "Blend duration when returning to the normal camera.");
        public static final ConfigSchema.Option<Double> ROTATION = SCHEMA.number("camera.rotationStrength", 0.75, 0.0, 1.0,
                "Blend from normal camera orientation (0) to full body rotation (1).");
        public static final ConfigSchema.Option<Double> DISTANCE = SCHEMA.number("camera.thirdPersonDistance", 4.0, 0.0, 12.0,
                "Third-person distance in blocks; walls still shorten it.");

        /**
         * The default delay of 100 ms equals two ticks at 20 ticks per second, and the upper bound
         * of 250 ms equals five.
         */
        public static final ConfigSchema.Option<Integer> INTERPOLATION = SCHEMA.integer("visuals.interpolationMillis", 100, 0, 250,
                "Buffered presentation delay; 100 ms absorbs packet jitter. 0 shows the latest frame.");
        /**
         * The default of 3000 ms is 60 ticks, and the 500 ms lower bound stops a config from
         * discarding frames after only a few ticks of silence.
         */
        public static final ConfigSchema.Option<Integer> TIMEOUT = SCHEMA.integer("visuals.frameTimeoutMillis", 3000, 500, 10000,
                "Discard stale ragdoll frames after this many milliseconds without an update.");
    }
}
