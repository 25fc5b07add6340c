/*
 * Getter and setter for ragdoll points on render states; null means none.
 */
package de.fenvodex.ragdollapi.client;

import de.fenvodex.ragdollapi.physics.V3;

public interface RagdollRenderState {
    V3[] ragdoll$points();

    void ragdoll$points(V3[] points);
}
