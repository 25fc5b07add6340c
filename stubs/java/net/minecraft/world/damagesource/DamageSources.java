// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.damagesource;

public final class DamageSources {
    public DamageSource fall() { return new DamageSource(DamageTypes.FALL); }
    public DamageSource inWall() { return new DamageSource(DamageTypes.IN_WALL); }
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC); }
}
