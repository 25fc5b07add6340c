/*
 * Adds a ragdoll point array to every living-entity render state, so points extracted from the
 * entity can reach the later render submission.
 */
package de.fenvodex.ragdollapi.client.mixin;

import de.fenvodex.ragdollapi.client.RagdollRenderState;
import de.fenvodex.ragdollapi.physics.V3;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public class RenderStateMixin implements RagdollRenderState {

    /**
     * Null means no ragdoll; the setter stores the given array reference as-is.
     */
    @Unique private V3[] ragdoll$points;

    @Override
    public V3[] ragdoll$points() {
        return ragdoll$points;
    }

    @Override
    public void ragdoll$points(V3[] points) {
        this.ragdoll$points = points;
    }
}
