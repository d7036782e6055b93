// Stand-in for Forge 47 (Minecraft 1.20.1)'s RegisterParticleProvidersEvent (not available here): only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event collecting particle providers (physical client only). */
public class RegisterParticleProvidersEvent extends net.minecraftforge.eventbus.api.Event {
    private final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {}

    /** A provider made from the sprites of the particle type (its particles/<id>.json textures). */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        spriteSets.put(type, registration);
    }

    /** What was registered, in order; the launcher calls each with a SpriteSet and keeps the providers. */
    public Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> getSpriteSets() {
        return Collections.unmodifiableMap(spriteSets);
    }
}
