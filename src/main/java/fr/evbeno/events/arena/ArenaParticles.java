/*
 * Creates three simple particle types once, as static fields, and register adds those same
 * instances to the built-in particle type registry under the arena ids spark, rune and wisp.
 */
package fr.evbeno.events.arena;

import fr.evbeno.events.platform.FabricParticleTypes;
import fr.evbeno.events.platform.Reg;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * The arena's ambient particle types.
 */
public final class ArenaParticles {

    public static final SimpleParticleType SPARK = FabricParticleTypes.simple(true);

    public static final SimpleParticleType RUNE = FabricParticleTypes.simple(true);

    public static final SimpleParticleType WISP = FabricParticleTypes.simple(true);

    private ArenaParticles() {}

    /**
     * Package-private, so only code in this package can call it; each id is registered once per
     * call.
     */
    static void register() {
        Reg.register(BuiltInRegistries.f_257034_, ArenaEvents.rl("spark"), SPARK);
        Reg.register(BuiltInRegistries.f_257034_, ArenaEvents.rl("rune"), RUNE);
        Reg.register(BuiltInRegistries.f_257034_, ArenaEvents.rl("wisp"), WISP);
    }
}
