// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {}
}
