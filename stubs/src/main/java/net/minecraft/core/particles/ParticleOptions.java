// Stand-in for Minecraft 1.20.1's ParticleOptions (not available here): only the members this mod calls.
package net.minecraft.core.particles;

/** What a particle is spawned with: its type, plus any options. */
public interface ParticleOptions {
    /** The particle's type. */
    ParticleType<?> m_6012_();
}
