// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;

/** A fluid in one block, filled up to a height from 0 to 1. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private final float height;

    public FluidState(Fluid fluid, float height) { this.fluid = fluid; this.height = height; }

    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
    public float getHeight(Level level, BlockPos pos) { return height; }
}
