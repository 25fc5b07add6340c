// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {}
