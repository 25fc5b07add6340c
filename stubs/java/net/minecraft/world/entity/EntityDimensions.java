// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height) {}
