// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Walks straight toward a target until within half a block of it. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public void moveTo(double x, double y, double z, double speed) { target = new Vec3(x, y, z); this.speed = speed; }
    public void stop() { target = null; }
    public boolean isDone() { return target == null; }

    public void tick() {
        if (target == null) return;
        Vec3 to = target.subtract(mob.position());
        double distance = Math.hypot(to.x, to.z);
        if (distance < 0.5) { stop(); return; }
        mob.setDeltaMovement(new Vec3(to.x / distance * speed * 0.1, mob.getDeltaMovement().y, to.z / distance * speed * 0.1));
    }
}
