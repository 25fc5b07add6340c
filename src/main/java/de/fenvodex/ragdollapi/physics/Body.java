/*
 * Simulates a nine-particle ragdoll with position-based dynamics. Each step first applies gravity,
 * buoyancy, water drag and air damping to the particles and moves them through the caller's
 * Collision. It then repeatedly enforces link lengths, cone joint limits and capsule
 * self-contacts. Inside step, every position change goes through Collision.move. Velocities are
 * then rebuilt from displacement, ground friction is applied, and kinetic energy is kept from
 * rising. The points, velocity and before arrays are shared by all solver helpers. The body sleeps
 * after 20 quiet ticks and wakes when an impulse method is called or its contact situation
 * changes.
 */
package de.fenvodex.ragdollapi.physics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Nine-particle ragdoll with distance, cone and capsule constraints. */
public final class Body {
    /**
     * Indices into the per-particle arrays, with COUNT as their length. center treats LH and RH as
     * the pelvis, and LS and RS as the chest.
     */
    public static final int HEAD = 0, LS = 1, RS = 2, LH = 3, RH = 4, LHAND = 5, RHAND = 6, LFOOT = 7, RFOOT = 8, COUNT = 9;

    /** Moves a particle of the given radius from one position toward another, resolving collisions. */
    public interface Collision {
        /**
         * The solver always stores the returned position, so whatever this returns becomes the
         * particle's new location.
         */
        V3 move(V3 before, V3 after, double radius);
        /**
         * A slippery contact cuts ground friction to a tenth of (1 - friction) and keeps the body
         * from sleeping.
         */
        default boolean slippery(V3 point, double radius) {
            return false;
        }
    }

    /** Returns the water immersion of a particle; the solver clamps it to 0..1. */
    public interface Water {
        /**
         * Any value above zero keeps the body awake; the clamped value scales buoyancy and drag.
         */
        double immersion(V3 point, double radius);
    }

    private final V3[] points = new V3[COUNT];
    private final V3[] velocity = new V3[COUNT];
    /**
     * Base radii; the constructor scales this per-instance array by min(bodyWidth, bodyHeight).
     */
    private final double[] radius = {0.22, 0.17, 0.17, 0.17, 0.17, 0.13, 0.13, 0.13, 0.13};
    private final List<Link> links = new ArrayList<>();
    private final PhysicsParameters parameters;
    private final double trunkRadius, neckInset;
    /**
     * sleeping is only set by step after enough quiet ticks and is cleared by wake.
     */
    private boolean sleepEnabled = true, selfCollision = true, sleeping;

    /** Enables or disables sleeping and self-collision; disabling sleep wakes the body. */
    public void configure(boolean sleep, boolean contacts) {
        sleepEnabled = sleep;
        selfCollision = contacts;
        // Disabling sleep also resets quietTicks through wake, so a sleeping body resumes at once.
        if (!sleep) wake();
    }

    public boolean sleeping() {
        return sleeping;
    }

    private void wake() {
        sleeping = false;
        quietTicks = 0;
    }

    private boolean supported(Collision collision, int i) {
        // Probes 0.006 straight down; if collision stops the move so the result stays above y -
        // 0.0059, the particle is resting on something. In free fall the result is y - 0.006,
        // which fails the test.
        return collision.move(points[i], points[i].add(new V3(0, -0.006, 0)), radius[i]).y() > points[i].y() - 0.0059;
    }

    private boolean canStayAsleep(Collision collision, Water water) {
        // Stays asleep only while every particle is dry, not slippery, and has the same supported
        // state recorded when it fell asleep; losing or gaining support wakes the body.
        for (int i = 0; i < COUNT; i++)
            if (water.immersion(points[i], radius[i]) > 0 || collision.slippery(points[i], radius[i])
                    || supported(collision, i) != sleepingSupports[i]) return false;
        return true;
    }

    /**
     * Cone half-angles in degrees, measured from the trunk axis (neck) or its reverse (legs).
     */
    private double neckAngle = 85, legAngle = 115;

    /** Sets the neck and leg cone limits in degrees. */
    public void jointLimits(double neck, double leg) {
        neckAngle = neck;
        legAngle = leg;
    }
    /**
     * Consecutive quiet ticks; reset to zero by any non-quiet tick or wake.
     */
    private int quietTicks;
    /**
     * Support pattern captured at the end of every step and compared by canStayAsleep.
     */
    private final boolean[] sleepingSupports = new boolean[COUNT];
    /**
     * Vertical velocity before the collision move, used to measure how much a contact pushed the
     * particle upward.
     */
    private final double[] incomingY = new double[COUNT];
    /**
     * Positions at the start of the current substep, used for sweeps and velocity reconstruction.
     */
    private final V3[] before = new V3[COUNT];
    /**
     * Light particles move more under a shared correction: a hand (1.0) moves four times as far as
     * a shoulder-index particle (0.25).
     */
    private static final double[] INVERSE_MASS = {0.65, 0.25, 0.25, 0.30, 0.30, 1.0, 1.0, 0.80, 0.80};
    private static final int[] EXTREMITIES = {HEAD, LHAND, RHAND, LFOOT, RFOOT};
    /**
     * Root-to-end pairs, used by collideLimbLengths and separateLimbs.
     */
    private static final int[][] LIMBS = {{LS,LHAND},{RS,RHAND},{LH,LFOOT},{RH,RFOOT}};

    public Body(V3 feet, double yaw, V3 push) { this(feet, yaw, push, 1, 1); }

    public Body(V3 feet, double yaw, V3 push, double bodyWidth, double bodyHeight) {
        this(feet, yaw, push, bodyWidth, bodyHeight, PhysicsParameters.DEFAULT);
    }
    public Body(V3 feet, double yaw, V3 push, double bodyWidth, double bodyHeight, PhysicsParameters parameters) {
        this.parameters = parameters;
        // Uses the smaller scale so a narrow or short body gets a thinner trunk capsule.
        trunkRadius = 0.17 * Math.min(bodyWidth, bodyHeight);
        neckInset = 0.18 * bodyHeight;
        // Yaw rotates the local pose about the vertical axis: x' = x cos - z sin, z' = x sin + z
        // cos.
        double cy = Math.cos(yaw), sy = Math.sin(yaw);
        // Rest pose relative to the feet position, before width and height scaling.
        double[][] local = {
            {0,1.75,0}, {-0.25,1.50,0}, {0.25,1.50,0}, {-0.13,0.78,0},
            {0.13,0.78,0}, {-0.34,0.85,0.05}, {0.34,0.85,-0.05},
            {-0.15,0.15,0}, {0.15,0.15,0}
        };
        for (int i = 0; i < COUNT; i++) {
            double x = local[i][0] * bodyWidth, y = local[i][1] * bodyHeight, z = local[i][2] * bodyWidth;
            radius[i] *= Math.min(bodyWidth, bodyHeight);
            points[i] = feet.add(new V3(x * cy - z * sy, y, x * sy + z * cy)); velocity[i] = V3.ZERO;
        }
        // The LS-RH and RS-LH diagonals brace the torso quad against shear. Rest lengths are
        // measured from the scaled, rotated pose, so they follow bodyWidth and bodyHeight.
        int[][] connections = {{LS,RS},{LH,RH},{LS,LH},{RS,RH},{LS,RH},{RS,LH},{HEAD,LS},{HEAD,RS},{LS,LHAND},{RS,RHAND},{LH,LFOOT},{RH,RFOOT}};
        for (int[] c : connections) links.add(new Link(c[0], c[1], points[c[0]].sub(points[c[1]]).length()));
        // The initial push goes through kick, which also applies spin about the mass center.
        kick(push);
    }

    public V3 point(int i) {
        return points[i];
    }
    /** Replaces the current pose and clears all velocities. */
    public void adoptPose(V3[] source) {
        if (source == null || source.length != COUNT) throw new IllegalArgumentException("Expected a complete body pose");
        // Validation finishes before anything is written, so a bad pose leaves the body unchanged.
        for (V3 point : source) if (point == null || !point.finite()) throw new IllegalArgumentException("Non-finite body pose");
        wake();
        for (int i = 0; i < COUNT; i++) {
            points[i] = source[i];
            velocity[i] = V3.ZERO;
        }
    }
    /** Returns the point advanced by its current velocity. */
    public V3 predictedPoint(int i) {
        // Velocity is stored per tick, since step advances by velocity * dt over substeps whose dt
        // sum to one, so this is one tick ahead ignoring collisions.
        return points[i].add(velocity[i]);
    }

    public V3 center() {
        return V3.mix(points[LH], points[RH], 0.5);
    }
    public V3[] snapshot() {
        return points.clone();
    }
    /** Mean particle speed. */
    public double speed() {
        double total = 0;
        for (V3 value : velocity) total += value.length();
        return total / COUNT;
    }

    /** Speed of the hip midpoint. */
    public double translationSpeed() {
        return V3.mix(velocity[LH], velocity[RH], 0.5).length();
    }

    /** Steers all particle velocities toward a target, with capped pull and speed. */
    public void pullToward(V3 target) {
        wake();
        // Adding gravity cancels the gravity step will subtract over the next tick. Example: a
        // target 2 units from center gives 0.44 pull plus gravity, then capped at 0.65.
        V3 desired = target.sub(center()).mul(0.22).add(new V3(0, parameters.gravity(), 0));
        if (desired.length() > 0.65) desired = desired.unit().mul(0.65);
        for (int i = 0; i < COUNT; i++) {
            // Keeps 55% of the old velocity each call, so repeated calls converge toward desired;
            // speed is capped at 0.9.
            V3 next = velocity[i].mul(0.55).add(desired);
            velocity[i] = next.length() > 0.9 ? next.unit().mul(0.9) : next;
        }
    }
    /** Replaces the mass-weighted mean velocity with a launch velocity, keeping a quarter of relative motion. */
    public void release(V3 launch) {
        if (!launch.finite()) throw new IllegalArgumentException("Non-finite release");
        wake();
        V3 mean = V3.ZERO; double mass = 0;
        for (int i = 0; i < COUNT; i++) {
            double m = 1 / INVERSE_MASS[i];
            mean = mean.add(velocity[i].mul(m)); mass += m;
        }
        // Mass-weighted mean; heavy particles dominate because mass is 1 / INVERSE_MASS.
        mean = mean.mul(1 / mass);
        for (int i = 0; i < COUNT; i++) {
            // Example: a particle moving (1,0,0) relative to the mean with launch (0,0.5,0) ends
            // at (0.25,0.5,0).
            V3 next = velocity[i].sub(mean).mul(0.25).add(launch);
            velocity[i] = next.length() > parameters.maximumSpeed() ? next.unit().mul(parameters.maximumSpeed()) : next;
        }
    }

    public void kick(V3 impulse) {
        if (!impulse.finite()) throw new IllegalArgumentException("Non-finite impulse");
        wake();
        V3 center = massCenter();
        V3 chest = V3.mix(points[LS], points[RS], 0.5);
        // Torque is the chest lever arm crossed with the impulse, scaled by 0.20 * spinMultiplier.
        // Crossing it with each particle's offset adds a rigid-rotation term, so a push at chest
        // height tips the body.
        V3 torque = chest.sub(center).cross(impulse).mul(0.20 * parameters.spinMultiplier());
        for (int i = 0; i < COUNT; i++) {
            V3 next = velocity[i].add(impulse).add(torque.cross(points[i].sub(center)));
            velocity[i] = next.length() > parameters.maximumSpeed() ? next.unit().mul(parameters.maximumSpeed()) : next;
        }
    }

    public V3 massCenter() {
        V3 centre = V3.ZERO; double mass = 0;
        // Mass-weighted average position, using the same masses as release.
        for (int i = 0; i < COUNT; i++) { double m = 1 / INVERSE_MASS[i]; centre = centre.add(points[i].mul(m)); mass += m; }
        return centre.mul(1 / mass);
    }

    public void step(Collision collision) {
        step(collision, (point, radius) -> 0);
    }

    public void step(Collision collision, Water water) {
        // A sleeping body skips integration entirely unless canStayAsleep fails.
        if (sleeping) {
            if (canStayAsleep(collision, water)) return;
            wake();
        }
        // Captured before the substeps, so sleep detection measures motion over the whole tick.
        V3[] sleepOrigin = snapshot();
        int substeps = parameters.substeps();
        // dt is a fraction of a tick; with 4 substeps, dt = 0.25.
        double dt = 1.0 / substeps, tickMotion = 0;
        // Raising damping to dt * 8 makes the per-tick factor damping^8 whatever the substep
        // count.
        double airDamping = Math.pow(parameters.damping(), dt * 8.0);
        for (int step = 0; step < substeps; step++) {
            System.arraycopy(points, 0, before, 0, COUNT);
            double kineticEnergy = 0;
            for (int i = 0; i < COUNT; i++) {
                double wet = Math.clamp(water.immersion(points[i], radius[i]), 0.0, 1.0);
                // Buoyancy offsets gravity in proportion to immersion. The drag factor is raised
                // to dt, so a fully wet particle loses waterDrag of its speed per tick.
                velocity[i] = velocity[i].add(new V3(0, (-parameters.gravity() + parameters.buoyancy() * wet) * dt, 0))
                        .mul(Math.pow(1.0 - parameters.waterDrag() * wet, dt) * airDamping);
                // Energy after forces but before constraints; it is the ceiling checked at the end
                // of the substep.
                kineticEnergy += dot(velocity[i], velocity[i]) / INVERSE_MASS[i];
                incomingY[i] = velocity[i].y();
                points[i] = collision.move(points[i], points[i].add(velocity[i].mul(dt)), radius[i]);
            }
            // Alternating forward and reverse link order spreads ordering bias across iterations.
            for (int iteration = 0; iteration < parameters.iterations(); iteration++) {
                for (int k = 0; k < links.size(); k++) {
                    int index = (iteration % 2 == 0) ? k : links.size() - 1 - k;
                    Link link = links.get(index);
                    // Coincident endpoints give no direction, so that link is skipped this pass.
                    V3 delta = points[link.b].sub(points[link.a]); double len = delta.length(); if (len < 1e-9) continue;
                    // Example: HEAD-LS stretched by 0.1 gives sum 0.9, so HEAD moves about 0.072
                    // toward LS and LS about 0.028 toward HEAD.
                    V3 correction = delta.mul((len - link.length) / len);
                    double wa = INVERSE_MASS[link.a], wb = INVERSE_MASS[link.b], sum = wa + wb;
                    points[link.a] = collision.move(points[link.a], points[link.a].add(correction.mul(wa / sum)), radius[link.a]);
                    points[link.b] = collision.move(points[link.b], points[link.b].sub(correction.mul(wb / sum)), radius[link.b]);
                }
                constrainAngles(collision);
                if (selfCollision) separateTrunk(collision);
                // Sweep and self-contact passes run at the middle and final iteration. With a
                // single iteration, 1 / 2 is 0, which is also the last index, so they run once.
                if (iteration == parameters.iterations() / 2 || iteration == parameters.iterations() - 1) { collideLimbLengths(collision, before); collideTorso(collision, before); if (selfCollision) separateLimbs(collision); if (selfCollision) separateTrunk(collision); }
            }
            for (int i = 0; i < COUNT; i++) {
                V3 displacement = points[i].sub(before[i]);
                // Position-based velocity: displacement per substep divided by dt gives per-tick
                // units, so constraint and collision corrections become motion.
                velocity[i] = displacement.mul(1.0 / dt);
                V3 support = collision.move(points[i], points[i].add(new V3(0, -0.006, 0)), radius[i]);
                if (support.y() > points[i].y() - 0.0059) {
                    double lateral = Math.hypot(velocity[i].x(), velocity[i].z());
                    // Upward velocity gained from the contact, at least one substep of gravity.
                    // Example: incoming -0.3 stopped to 0 gives 0.3.
                    double landingImpulse = Math.max(parameters.gravity() * dt, velocity[i].y() - incomingY[i]);
                    double friction = collision.slippery(points[i], radius[i])
                        ? landingImpulse * (1 - parameters.friction()) * 0.1 : landingImpulse * parameters.friction();
                    // Friction subtracts speed from lateral motion without reversing it. Example:
                    // lateral 0.2 with friction 0.05 keeps 75%.
                    double retained = lateral > 1e-9 ? Math.max(0.0, 1.0 - friction / lateral) : 0.0;
                    // Downward velocity is dropped and only 10% of upward velocity survives, so
                    // grounded particles barely bounce.
                    velocity[i] = new V3(velocity[i].x() * retained, Math.max(0.0, velocity[i].y()) * 0.1, velocity[i].z() * retained);
                }
                // A non-finite particle aborts the step rather than spreading NaN through later
                // constraints.
                if (!points[i].finite() || !velocity[i].finite()) throw new IllegalStateException("Invalid ragdoll state");
            }
            double energyAfter = 0;
            for (int i = 0; i < COUNT; i++) {
                energyAfter += dot(velocity[i], velocity[i]) / INVERSE_MASS[i];
            }
            // Scales every velocity uniformly so the constraints cannot add energy. Example:
            // energyAfter 4 against 1 gives scale 0.5.
            if (energyAfter > kineticEnergy + 1e-12) { double scale = Math.sqrt(kineticEnergy / energyAfter); for (int i = 0; i < COUNT; i++) velocity[i] = velocity[i].mul(scale); }
        }
        boolean grounded = false, dry = true;
        // Records each particle's support for canStayAsleep. The body counts as grounded if any
        // particle is supported, and as dry only if none is wet or slippery.
        for (int i = 0; i < COUNT; i++) { tickMotion = Math.max(tickMotion, points[i].sub(sleepOrigin[i]).length()); sleepingSupports[i] = supported(collision, i); grounded |= sleepingSupports[i]; dry &= water.immersion(points[i], radius[i]) == 0 && !collision.slippery(points[i], radius[i]); }
        quietTicks = sleepEnabled && grounded && dry && tickMotion < 0.006 && speed() < 0.008 && translationSpeed() < 0.002 ? quietTicks + 1 : 0;
        // Twenty consecutive quiet ticks put the body to sleep and zero its velocity.
        if (quietTicks >= 20) { sleeping = true; Arrays.fill(velocity, V3.ZERO); }
    }

    private void constrainAngles(Collision collision) {
        V3 hip = center();
        // Trunk axis from pelvis to chest midpoint; feet use its reverse.
        V3 up = V3.mix(points[LS], points[RS], 0.5).sub(hip).unit();
        cone(HEAD, LS, RS, 0.5, up, neckAngle, collision);
        cone(LFOOT, LH, LH, 0.0, up.mul(-1), legAngle, collision);
        cone(RFOOT, RH, RH, 0.0, up.mul(-1), legAngle, collision);
    }

    /**
     * Limits the angle between child - parent and axis to maxDegrees. Parent is a blend of two
     * particles, where parentA gets weight 1 - amount and parentB gets amount. The child moves 30%
     * of the way to the cone surface, and the parents take the opposite share weighted by inverse
     * mass.
     */
    private void cone(int child, int parentA, int parentB, double amount, V3 axis, double maxDegrees, Collision collision) {
        V3 parent = V3.mix(points[parentA], points[parentB], amount);
        V3 rest = points[child].sub(parent);
        double length = rest.length(); if (length < 1e-8) return;
        // Example: 85 degrees gives maxCosine of about 0.087, so only a child more than 85 degrees
        // off the axis is corrected.
        double cosine = dot(rest, axis) / length, maxCosine = Math.cos(Math.toRadians(maxDegrees));
        if (cosine >= maxCosine) return;
        V3 lateral = rest.sub(axis.mul(dot(rest, axis)));
        // A child exactly along the negated axis has no lateral direction, so the shoulder line is
        // used instead.
        if (lateral.length() < 1e-8) lateral = points[RS].sub(points[LS]);
        V3 target = parent.add(axis.mul(length * maxCosine)).add(lateral.unit().mul(length * Math.sin(Math.toRadians(maxDegrees))));
        V3 delta = target.sub(points[child]).mul(0.30), parentDelta = delta.mul(-1);
        double wb = 1 - amount, wc = amount, sum = INVERSE_MASS[child] + INVERSE_MASS[parentA] * wb * wb + INVERSE_MASS[parentB] * wc * wc;
        moveContact(child, delta.mul(INVERSE_MASS[child] / sum), collision);
        moveContact(parentA, parentDelta.mul(INVERSE_MASS[parentA] * wb / sum), collision);
        // Skipped when amount is 0, as for the legs, where parentA and parentB are the same
        // particle.
        if (wc > 0) moveContact(parentB, parentDelta.mul(INVERSE_MASS[parentB] * wc / sum), collision);
    }

    /**
     * Pushes the head, hands and feet out of a trunk capsule running from the pelvis to the chest,
     * shortened by min(neckInset, 40% of its length). The reaction is shared among the four torso
     * particles.
     */
    private void separateTrunk(Collision collision) {
        V3 pelvis = center(); V3 chest = V3.mix(points[LS], points[RS], 0.5);
        V3 neckAxis = chest.sub(pelvis); double neckLength = neckAxis.length(); if (neckLength < 1e-8) return;
        V3 neck = neckAxis.mul(1.0 / neckLength), cappedChest = chest.sub(neck.mul(Math.min(neckInset, neckLength * 0.4)));
        V3 segment = cappedChest.sub(pelvis); double segmentLengthSquared = dot(segment, segment);
        for (int part : EXTREMITIES) {
            double amount = Math.clamp(dot(points[part].sub(pelvis), segment) / segmentLengthSquared, 0.0, 1.0);
            V3 nearest = pelvis.add(segment.mul(amount)), separator = points[part].sub(nearest);
            double length = separator.length(), minimumDistance = trunkRadius + radius[part];
            if (length >= minimumDistance) continue;
            V3 normal = length > 1e-8 ? separator.mul(1.0 / length) : points[RS].sub(points[LS]).unit();
            // Converts the position along the shortened segment into a fraction of the full
            // pelvis-chest axis. Example: amount 1 on a segment 0.6 as long gives 0.6.
            double chestAmount = amount * segment.length() / neckLength;
            int[] trunkPoints = {LH, RH, LS, RS};
            double[] weights = {(1 - chestAmount) * 0.5, (1 - chestAmount) * 0.5, chestAmount * 0.5, chestAmount * 0.5};
            double divisor = INVERSE_MASS[part];
            // Effective inverse mass of the contact, so the gap closes by exactly minimumDistance
            // - length before collision clipping.
            for (int i = 0; i < trunkPoints.length; i++) divisor += INVERSE_MASS[trunkPoints[i]] * weights[i] * weights[i];
            V3 trunkCorrection = normal.mul(minimumDistance - length);
            moveContact(part, trunkCorrection.mul(INVERSE_MASS[part] / divisor), collision);
            for (int i = 0; i < trunkPoints.length; i++)
                moveContact(trunkPoints[i], trunkCorrection.mul(-INVERSE_MASS[trunkPoints[i]] * weights[i] / divisor), collision);
        }
    }

    /**
     * Sweeps points at 1/3 and 2/3 of each limb from their old to their new position. This catches
     * a limb crossing geometry between its end particles, with any blocked motion pushed back onto
     * the endpoints.
     */
    private void collideLimbLengths(Collision collision, V3[] old) {
        for (int[] limb : LIMBS) for (int joint = 1; joint <= 2; joint++) {
            int a = limb[0], b = limb[1]; double amount = joint / 3.0, jointRadius = radius[b];
            V3 target = V3.mix(points[a], points[b], amount), origin = V3.mix(old[a], old[b], amount);
            V3 correction = collision.move(origin, target, jointRadius).sub(target);
            distribute(a, b, amount, correction, collision);
        }
    }

    private void collideTorso(Collision collision, V3[] old) {
        int[] torso = {LH, RH, LS, RS};
        // A 3x3 grid over the torso quad, with u stepping by quarters from pelvis to chest and v
        // by halves from left to right, blended bilinearly.
        for (int s = 1; s <= 3; s++) for (int w = 0; w <= 2; w++) {
            double u = s / 4.0, v = w / 2.0;
            double[] weights = {(1 - u) * (1 - v), (1 - u) * v, u * (1 - v), u * v};
            V3 target = V3.ZERO, origin = V3.ZERO; double divisor = 0;
            for (int i = 0; i < torso.length; i++) {
                target = target.add(points[torso[i]].mul(weights[i]));
                origin = origin.add(old[torso[i]].mul(weights[i]));
                divisor += INVERSE_MASS[torso[i]] * weights[i] * weights[i];
            }
            V3 correction = collision.move(origin, target, trunkRadius).sub(target);
            if (correction.length() < 1e-8) continue;
            for (int i = 0; i < torso.length; i++) {
                int point = torso[i];
                moveContact(point, correction.mul(INVERSE_MASS[point] * weights[i] / divisor), collision);
            }
        }
    }

    private void distribute(int a, int b, double amount, V3 correction, Collision collision) {
        if (correction.length() < 1e-8) return;
        // The weights make the interpolated point at amount move by exactly correction, since (1 -
        // amount) * wa / sum + amount * wb / sum = 1.
        double wa = INVERSE_MASS[a] * (1 - amount), wb = INVERSE_MASS[b] * amount, sum = wa * (1 - amount) + wb * amount;
        if (sum < 1e-9) return;
        points[a] = collision.move(points[a], points[a].add(correction.mul(wa / sum)), radius[a]);
        points[b] = collision.move(points[b], points[b].add(correction.mul(wb / sum)), radius[b]);
    }

    /**
     * Tests each limb's outer half against the trunk capsule and its outer three quarters against
     * the head sphere. It also tests its outer half against each later limb's outer half, so each
     * limb pair is checked once. The trunk end here uses the full neckInset.
     */
    private void separateLimbs(Collision collision) {
        V3 pelvis = center(), chest = V3.mix(points[LS], points[RS], 0.5);
        V3 up = chest.sub(pelvis).unit(), trunkEnd = chest.sub(up.mul(neckInset));
        for (int index = 0; index < LIMBS.length; index++) {
            int a = LIMBS[index][0], b = LIMBS[index][1];
            capsuleContact(a, b, 0.5, -1, -1, pelvis, trunkEnd, trunkRadius, collision);
            capsuleContact(a, b, 0.25, HEAD, HEAD, points[HEAD], points[HEAD], radius[HEAD], collision);
            for (int otherIndex = index + 1; otherIndex < LIMBS.length; otherIndex++) {
                int c = LIMBS[otherIndex][0], d = LIMBS[otherIndex][1];
                capsuleContact(a, b, 0.5, c, d, V3.mix(points[c], points[d], 0.5), points[d], radius[d], collision);
            }
        }
    }

    private void capsuleContact(int a, int b, double startAmount, int fixedA, int fixedB, V3 fixedStart,
                                V3 fixedEnd, double otherRadius, Collision collision) {
        // Finds the closest points between segment start-end and fixedStart-fixedEnd, clamping s
        // and t to 0..1.
        V3 start = V3.mix(points[a], points[b], startAmount), end = points[b];
        V3 direction = end.sub(start), otherDirection = fixedEnd.sub(fixedStart), separator = start.sub(fixedStart);
        double d11 = dot(direction, direction), d12 = dot(direction, otherDirection), d22 = dot(otherDirection, otherDirection);
        double d14 = dot(direction, separator), d24 = dot(otherDirection, separator);
        // When the other segment is a point, as for the head, s is the projection of that point
        // and t stays 0.
        double s = d11 < 1e-9 ? 0 : Math.clamp(-d14 / d11, 0.0, 1.0), t = 0;
        double denominator = d11 * d22 - d12 * d12;
        if (d22 > 1e-9) {
            if (denominator > 1e-9) s = Math.clamp((d12 * d24 - d22 * d14) / denominator, 0.0, 1.0);
            t = Math.clamp((d12 * s + d24) / d22, 0.0, 1.0);
            // Recomputing s after clamping t keeps the pair consistent when t hits an end.
            if (d11 > 1e-9) s = Math.clamp((d12 * t - d14) / d11, 0.0, 1.0);
        }
        V3 deltaVector = start.add(direction.mul(s)).sub(fixedStart.add(otherDirection.mul(t)));
        // Only three quarters of the limb end radius is used for limb contacts.
        double length = deltaVector.length(), minimumDistance = radius[b] * 0.75 + otherRadius;
        if (length >= minimumDistance) return;
        V3 normal = length > 1e-8 ? deltaVector.mul(1.0 / length) : points[RS].sub(points[LS]).unit();
        V3 correction = normal.mul(minimumDistance - length);
        // Maps s back onto the full limb. Example: startAmount 0.5 and s 0.5 give 0.75. endWeight
        // does the same for another limb's half segment.
        double startWeight = startAmount + (1 - startAmount) * s;
        double endWeight = 0.5 + 0.5 * t;
        double divisorA = INVERSE_MASS[a] * (1 - startWeight) * (1 - startWeight)
                + INVERSE_MASS[b] * startWeight * startWeight;
        double divisorB;
        // A negative fixedA marks the trunk: weight 1 - t goes half each to LH and RH, and t half
        // each to LS and RS.
        if (fixedA < 0) divisorB = 0.25 * ((INVERSE_MASS[LH] + INVERSE_MASS[RH]) * (1 - t) * (1 - t)
                + (INVERSE_MASS[LS] + INVERSE_MASS[RS]) * t * t);
        else if (fixedA == fixedB) divisorB = INVERSE_MASS[fixedA];
        else divisorB = INVERSE_MASS[fixedA] * (1 - endWeight) * (1 - endWeight)
                + INVERSE_MASS[fixedB] * endWeight * endWeight;
        double sum = divisorA + divisorB;
        // The correction is split between the two sides in proportion to their effective inverse
        // masses.
        distribute(a, b, startWeight, correction.mul(divisorA / sum), collision);
        if (fixedA < 0) {
            moveContact(LH, correction.mul(-INVERSE_MASS[LH] * 0.5 * (1 - t) / sum), collision);
            moveContact(RH, correction.mul(-INVERSE_MASS[RH] * 0.5 * (1 - t) / sum), collision);
            moveContact(LS, correction.mul(-INVERSE_MASS[LS] * 0.5 * t / sum), collision);
            moveContact(RS, correction.mul(-INVERSE_MASS[RS] * 0.5 * t / sum), collision);
        } else if (fixedA == fixedB) moveContact(fixedA, correction.mul(-divisorB / sum), collision);
        else distribute(fixedA, fixedB, endWeight, correction.mul(-divisorB / sum), collision);
    }

    private void moveContact(int index, V3 correction, Collision collision) {
        points[index] = collision.move(points[index], points[index].add(correction), radius[index]);
    }
    private static double dot(V3 a, V3 b) { return a.x()*b.x()+a.y()*b.y()+a.z()*b.z(); }
    /**
     * Diagnostic mirror of separateTrunk's capsule. It returns the deepest overlap of any
     * extremity (0 if none) and infinity when the chest and pelvis coincide.
     */
    public double maxTrunkPenetration() {
        V3 pelvis = center(); V3 axis = V3.mix(points[LS], points[RS], 0.5).sub(pelvis);
        double length = axis.length(); if (length < 1e-8) return Double.POSITIVE_INFINITY;
        V3 segment = axis.unit().mul(length - Math.min(neckInset, length * 0.4));
        double worst = 0;
        for (int point : EXTREMITIES) {
            double amount = Math.clamp(dot(points[point].sub(pelvis), segment) / dot(segment, segment), 0.0, 1.0);
            worst = Math.max(worst, trunkRadius + radius[point] - points[point].sub(pelvis.add(segment.mul(amount))).length());
        }
        return worst;
    }
    /**
     * Largest absolute deviation of any link from its rest length.
     */
    public double maxJointError() { double worst = 0; for (Link link : links) worst = Math.max(worst, Math.abs(points[link.a].sub(points[link.b]).length() - link.length)); return worst; }

    /**
     * A distance constraint between particle indices a and b, with the rest length taken from the
     * initial pose.
     */
    private record Link(int a, int b, double length) {}
}
