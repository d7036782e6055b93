// Stand-in for Minecraft 1.20.1's ParticleProvider (not available here): only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

/** Makes a particle of one type (or null for none). */
@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {

    /** createParticle */
    Particle m_6966_(T options, ClientLevel level, double x, double y, double z, double dx, double dy, double dz);
}
