// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.renderer;

/** Where a renderer hands what it draws; the stand-in draws nothing. */
public interface SubmitNodeCollector {}
