// Stand-in for Minecraft 1.20.1's ParticleRenderType (not available here): only the members this mod calls.
package net.minecraft.client.particle;

/** How a particle is drawn (a name only here). */
public interface ParticleRenderType {

    /** Translucent sprites from the particle sheet. */
    ParticleRenderType f_107431_ = Named.of("PARTICLE_SHEET_TRANSLUCENT");
    /** Opaque sprites from the particle sheet. */
    ParticleRenderType f_107430_ = Named.of("PARTICLE_SHEET_OPAQUE");

    /** A named render type. */
    record Named(String name) implements ParticleRenderType {
        static Named of(String name) {
            return new Named(name);
        }
    }
}
