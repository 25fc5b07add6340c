// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    final boolean solid;
    final Set<TagKey<Block>> tags;
    private final BlockState state = new BlockState(this);

    public Block(boolean solid, Set<TagKey<Block>> tags) { this.solid = solid; this.tags = tags; }

    public BlockState defaultBlockState() { return state; }
    public boolean isSolid() { return solid; }
    public boolean is(TagKey<Block> tag) { return tags.contains(tag); }
}
