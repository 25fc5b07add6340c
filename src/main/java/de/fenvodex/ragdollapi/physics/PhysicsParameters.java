/*
 * Groups nine physics tuning values in an immutable record with a shared default.
 */
package de.fenvodex.ragdollapi.physics;

public record PhysicsParameters(int substeps,int iterations,double gravity,double damping,double friction,double maximumSpeed,double spinMultiplier,double waterDrag,double buoyancy) {
    /**
     * Arguments follow component order, so substeps is 4 and iterations is 8.
     */
    public static final PhysicsParameters DEFAULT = new PhysicsParameters(4,8,0.08,0.998,0.84,3.5,1,0.26,0.092);
}
