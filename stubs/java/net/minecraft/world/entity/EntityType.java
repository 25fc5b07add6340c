// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * PLAYER builds a plain LivingEntity in this stub, whereas the game's player type is typed for
     * its Player class.
     */
    public static final EntityType<LivingEntity> PLAYER = register("player", 0.6f, 1.8f, LivingEntity::new);
    public static final EntityType<Mob> ZOMBIE = register("zombie", 0.6f, 1.95f, Mob::new);
    public static final EntityType<Mob> PIG = register("pig", 0.9f, 0.9f, Mob::new);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", 16f, 8f, EnderDragon::new);

    private final EntityDimensions dimensions;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(EntityDimensions dimensions, BiFunction<EntityType<T>, Level, T> factory) {
        this.dimensions = dimensions; this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("minecraft", name),
                new EntityType<>(new EntityDimensions(width, height), factory));
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public T create(Level level) { return factory.apply(this, level); }
}
