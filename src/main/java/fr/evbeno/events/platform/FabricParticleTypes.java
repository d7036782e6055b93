/*
 * Creates simple particle types, passing the alwaysSpawn flag straight to the SimpleParticleType
 * constructor.
 */
package fr.evbeno.events.platform;

import net.minecraft.core.particles.SimpleParticleType;

public final class FabricParticleTypes {

    private FabricParticleTypes() {}

    public static SimpleParticleType simple(boolean alwaysSpawn) {
        return new SimpleParticleType(alwaysSpawn) {};
    }
}
