package fr.evbeno.events.client;

import fr.evbeno.events.EvbenoEvents;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Optional bridge: when a disguise is a Cobblemon Pokemon, that Pokemon's own
 * particles are spawned for it. Cobblemon is resolved by name, so a missing
 * Cobblemon is a no-op; the bridge latches off on the first failure so a
 * version mismatch is only logged once.
 */
final class PokemonParticleBridge {

    // Mask for Kotlin's $default stub: tells it which optional parameters take
    // their default values.
    private static final int LOOK_DEFAULTS = 6;

    private static final Class<?> POKEMON_ENTITY;
    private static final Method GET_DELEGATE;
    private static final Method GET_POKEMON;
    private static final Method IS_SHINY;
    private static final Method SPAWN_SHINY_PARTICLE;
    private static final Method SPAWN_ASPECT_PARTICLE;
    private static final Method IS_LOOKING_AT;

    /**
     * Set on the first failed call and never cleared, so particles stay off for the rest of the
     * run.
     */
    private static boolean disabled;

    static {
        Class<?> pokemonEntity = null;
        Method getDelegate = null;
        Method getPokemon = null;
        Method isShiny = null;
        Method spawnShiny = null;
        Method spawnAspect = null;
        Method isLookingAt = null;
        try {
            Class<?> entity = Class.forName("com.cobblemon.mod.common.entity.pokemon.PokemonEntity");
            getPokemon = entity.getMethod("getPokemon");
            isShiny = getPokemon.getReturnType().getMethod("getShiny");
            Class<?> delegate = Class.forName("com.cobblemon.mod.common.api.entity.PokemonSideDelegate");
            getDelegate = entity.getMethod("getDelegate");
            spawnShiny = delegate.getMethod("spawnShinyParticle", Player.class);
            spawnAspect = delegate.getMethod("spawnAspectParticle");
            // Top-level Kotlin extension, compiled into a `...Kt` holder with the
            // receiver as first parameter.
            Class<?> extensions = Class.forName("com.cobblemon.mod.common.util.PlayerExtensionsKt");
            // Looked up by its exact JVM signature; any change to a parameter type throws here and
            // turns the whole bridge off.
            isLookingAt = extensions.getMethod("isLookingAt$default",
                    Entity.class, Entity.class, float.class, float.class, int.class, Object.class);
            // Assigned only after every lookup has succeeded, so a non-null POKEMON_ENTITY means
            // every Method field is set.
            pokemonEntity = entity;
        } catch (ClassNotFoundException absent) {
            // Any missing class lands here without a log line, including the delegate and
            // extension holders looked up after PokemonEntity.
            pokemonEntity = null;
        } catch (Throwable error) {
            EvbenoEvents.LOGGER.warn("[EvbenoEvents] Cobblemon is installed but its particles moved, "
                    + "Pokemon disguises will not have them: {}", error.toString());
            pokemonEntity = null;
        }
        POKEMON_ENTITY = pokemonEntity;
        GET_DELEGATE = getDelegate;
        GET_POKEMON = getPokemon;
        IS_SHINY = isShiny;
        SPAWN_SHINY_PARTICLE = spawnShiny;
        SPAWN_ASPECT_PARTICLE = spawnAspect;
        IS_LOOKING_AT = isLookingAt;
    }

    private PokemonParticleBridge() {
    }

    /**
     * Spawns the dummy's Cobblemon particles. Returns quietly when Cobblemon is absent, the bridge
     * is off, the dummy is not a PokemonEntity, or no local player exists.
     */
    static void apply(Entity dummy) {
        if (POKEMON_ENTITY == null || disabled || !POKEMON_ENTITY.isInstance(dummy)) {
            return;
        }
        LocalPlayer viewer = Minecraft.m_91087_().f_91074_;
        if (viewer == null) {
            return;
        }
        try {
            Object delegate = GET_DELEGATE.invoke(dummy);
            // The shiny sparkle is only spawned for a non-spectating viewer who
            // looks at the dummy.
            if (shiny(dummy) && !viewer.m_5833_() && looksAt(viewer, dummy)) {
                SPAWN_SHINY_PARTICLE.invoke(delegate, viewer);
            }
            // Aspect particles are spawned on every call, whether or not the Pokemon is shiny or
            // seen.
            SPAWN_ASPECT_PARTICLE.invoke(delegate);
        } catch (Throwable error) {
            // Any failure, including an exception thrown inside Cobblemon, turns the bridge off
            // and is logged only this once.
            disabled = true;
            EvbenoEvents.LOGGER.warn("[EvbenoEvents] Pokemon disguise particles turned off: {}",
                    error.toString());
        }
    }

    private static boolean shiny(Entity dummy) throws ReflectiveOperationException {
        return (boolean) IS_SHINY.invoke(GET_POKEMON.invoke(dummy));
    }

    /** Whether the viewer faces the dummy, by Cobblemon's own check. */
    private static boolean looksAt(Entity viewer, Entity dummy) throws ReflectiveOperationException {
        // Null receiver because the holder method is static. The floats are placeholders that the
        // mask may swap for defaults, and the trailing Object is the stub's marker, passed as
        // null.
        return (boolean) IS_LOOKING_AT.invoke(null, viewer, dummy, 0f, 0f, LOOK_DEFAULTS, null);
    }
}
