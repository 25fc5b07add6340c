// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blocks, water and entities. Solid blocks collide as full blocks; chunks within loadedChunks of 0,0 are loaded. */
public abstract class Level {
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, FluidState> fluids;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long gameTime;
    public int loadedChunks = 4;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this(dimension, clientSide, new HashMap<>(), new HashMap<>());
    }

    /** A level that shows the same blocks and water as another, as a client's copy of the world does. */
    protected Level(Level shown, boolean clientSide) { this(shown.dimension, clientSide, shown.blocks, shown.fluids); }

    private Level(ResourceKey<Level> dimension, boolean clientSide, Map<BlockPos, BlockState> blocks, Map<BlockPos, FluidState> fluids) {
        this.dimension = dimension; this.clientSide = clientSide; this.blocks = blocks; this.fluids = fluids;
    }

    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }

    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(Math.floorDiv(pos.x(), 16)) <= loadedChunks && Math.abs(Math.floorDiv(pos.z(), 16)) <= loadedChunks;
    }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }
    public FluidState getFluidState(BlockPos pos) { return fluids.getOrDefault(pos, FluidState.EMPTY); }
    /** Water filling the block up to the given height, 0 to 1. */
    public void setWater(BlockPos pos, float height) { fluids.put(pos, new FluidState(Fluids.WATER, height)); }

    /** Full-block shapes of the solid blocks that touch or overlap the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX) - 1; x <= (int) Math.floor(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY) - 1; y <= (int) Math.floor(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ) - 1; z <= (int) Math.floor(box.maxZ); z++) {
                    AABB block = new AABB(x, y, z, x + 1, y + 1, z + 1);
                    if (getBlockState(new BlockPos(x, y, z)).isSolid() && block.overlaps(box, -1e-7))
                        shapes.add(new VoxelShape(List.of(block)));
                }
        return shapes;
    }

    public boolean noCollision(Entity entity, AABB box) {
        for (VoxelShape shape : getBlockCollisions(entity, box))
            for (AABB block : shape.toAabbs()) if (block.overlaps(box, 1e-7)) return false;
        return true;
    }

    /** The first point on the segment that enters a solid block, or its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from(), delta = context.to().subtract(from);
        double first = 1;
        for (VoxelShape shape : getBlockCollisions(context.entity(), new AABB(from.x, from.y, from.z,
                context.to().x, context.to().y, context.to().z)))
            for (AABB block : shape.toAabbs()) {
                double enter = 0, exit = 1;
                for (int a = 0; a < 3; a++) {
                    double p = a == 0 ? from.x : a == 1 ? from.y : from.z, d = a == 0 ? delta.x : a == 1 ? delta.y : delta.z;
                    if (Math.abs(d) < 1e-12) {
                        if (p <= block.min(a) || p >= block.max(a)) exit = -1;
                        continue;
                    }
                    double t0 = (block.min(a) - p) / d, t1 = (block.max(a) - p) / d;
                    enter = Math.max(enter, Math.min(t0, t1));
                    exit = Math.min(exit, Math.max(t0, t1));
                }
                if (enter < exit) first = Math.min(first, enter);
            }
        return new BlockHitResult(from.add(delta.scale(first)));
    }

    public Entity getEntity(int id) { return entities.get(id); }
    public List<Entity> getEntities() { return List.copyOf(entities.values()); }
    /** Adds the entity without any event; server levels announce theirs with addFreshEntity. */
    public void addEntity(Entity entity) { entities.put(entity.getId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }
}
