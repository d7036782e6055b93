// Stand-in for Minecraft 1.20.1's ParticleType (not available here): only the members this mod calls.
package net.minecraft.core.particles;

/** A kind of particle; options of type T are spawned with it. */
public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    /** Whether clients draw it even past the usual particle limit and distance. */
    public boolean m_123742_() {
        return overrideLimiter;
    }
}
