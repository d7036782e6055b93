package fr.evbeno.events.particle;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.FabricParticleTypes;
import fr.evbeno.events.platform.Reg;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Particle types used by the mob-morph effect.
 */
public final class MorphParticles {
    /** {@code recraftevents:morph_spark} */
    public static final SimpleParticleType SPARK = FabricParticleTypes.simple(true);
    /** {@code recraftevents:morph_ring} */
    public static final SimpleParticleType RING = FabricParticleTypes.simple(true);

    private MorphParticles() {
    }

    /** Registers both particle types in the particle type registry. */
    public static void register() {
        // The ids registered here must match the ids named in the field comments. Renaming one
        // means changing both the string and its comment.
        Reg.register(BuiltInRegistries.f_257034_, EvbenoEvents.rl("morph_spark"), SPARK);
        Reg.register(BuiltInRegistries.f_257034_, EvbenoEvents.rl("morph_ring"), RING);
    }
}
