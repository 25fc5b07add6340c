// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> ICE = new TagKey<>(Identifier.fromNamespaceAndPath("minecraft", "ice"));

    private BlockTags() {}
}
