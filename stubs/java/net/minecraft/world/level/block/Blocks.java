// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    public static final Block AIR = new Block(false, Set.of());
    public static final Block STONE = new Block(true, Set.of());
    public static final Block ICE = new Block(true, Set.of(BlockTags.ICE));

    private Blocks() {}
}
