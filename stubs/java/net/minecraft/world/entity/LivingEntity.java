// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private float health = 20;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = health; }
    @Override public boolean isAlive() { return super.isAlive() && health > 0; }
    public void stopFallFlying() {}

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive()) return false;
        health -= amount;
        return true;
    }

    /** One point of damage for each block fallen past the first three. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3) * multiplier);
        return damage > 0 && level() instanceof ServerLevel server && hurtServer(server, source, damage);
    }

    /** Gravity, water drag and ground friction applied to the motion, then the move. */
    public void travel(Vec3 input) {
        boolean water = isInWater();
        Vec3 motion = getDeltaMovement().add(input).add(0, isNoGravity() ? 0 : water ? -0.02 : -0.08, 0);
        move(motion);
        double keep = water ? 0.8 : onGround() ? 0.55 : 0.91;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(new Vec3(after.x * keep, after.y * (water ? 0.8 : 0.98), after.z * keep));
    }

    public void aiStep() { travel(Vec3.ZERO); }

    /** On the server: a head inside a solid block suffocates, then the entity moves. */
    @Override
    public void tick() {
        if (!(level() instanceof ServerLevel server) || !isAlive()) return;
        if (server.getBlockState(BlockPos.containing(getEyePosition())).isSolid())
            hurtServer(server, damageSources().inWall(), 1);
        aiStep();
    }
}
