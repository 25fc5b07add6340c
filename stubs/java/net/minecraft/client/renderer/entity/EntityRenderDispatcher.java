// Stand-in for Minecraft, written from this mod's calls: plain behaviour, not the game's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** One renderer for each kind of entity: players, humanoid mobs and quadrupeds. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, LivingEntityRenderer<?, ?, ?>> renderers = Map.of(
            EntityType.PLAYER, new LivingEntityRenderer<>(new PlayerModel(), AvatarRenderState::new),
            EntityType.ZOMBIE, new LivingEntityRenderer<>(new HumanoidModel<>(), HumanoidRenderState::new),
            EntityType.PIG, new LivingEntityRenderer<>(new QuadrupedModel<>(), LivingEntityRenderState::new));

    public LivingEntityRenderer<?, ?, ?> getRenderer(LivingEntity entity) { return renderers.get(entity.getType()); }

    /** Extracts the entity's state and submits it: the pose stack and the renderer's model take its pose. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public LivingEntityRenderState render(LivingEntity entity, float partial, PoseStack stack) {
        LivingEntityRenderer renderer = getRenderer(entity);
        LivingEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(entity, state, partial);
        renderer.submit(state, stack, new SubmitNodeCollector() {}, new CameraRenderState());
        return state;
    }
}
