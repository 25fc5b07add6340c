// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);

    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public PathNavigation getNavigation() { return navigation; }

    /** The mob's own decisions: here, walking its path. */
    protected void serverAiStep() { navigation.tick(); }

    @Override
    public void aiStep() {
        if (level() instanceof ServerLevel) serverAiStep();
        super.aiStep();
    }
}
