// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean is(TagKey<Block> tag) { return block.is(tag); }
    /** Solid blocks collide as one full block. */
    public boolean isSolid() { return block.isSolid(); }
}
