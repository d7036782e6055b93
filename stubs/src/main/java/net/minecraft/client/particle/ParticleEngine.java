// Stand-in for Minecraft 1.20.1's ParticleEngine (not available here): only the members this mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.ClientResources;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * The providers of each particle type and the live particles of the client level. Providers
 * registered with a sprite set get the sprites listed in {@code particles/<name>.json}.
 */
public class ParticleEngine {

    /** Makes a provider from the sprites of its type. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** Live particles are capped at this many; the oldest go first. */
    private static final int MAX_PARTICLES = 16384;

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    /** setLevel: particles of the former level are dropped. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** register: a provider that needs no sprites. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** register: a provider made from the type's sprite set. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(spritesOf(type)));
    }

    /**
     * createParticle: made by the type's provider and added to the live particles. Null when the
     * type has no provider, no level is loaded or the provider makes none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider provider = providers.get(options.m_6012_());
        if (provider == null) {
            // Vanilla particles have vanilla providers, which draw nothing here; a mod type
            // without one is a missing registration.
            ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(options.m_6012_());
            if (id != null && !"minecraft".equals(id.m_135827_())) {
                ClientResources.warnOnce("no particle provider for " + id);
            }
            return null;
        }
        if (level == null) return null;
        Particle particle = provider.m_6966_(options, level, x, y, z, dx, dy, dz);
        if (particle != null) add(particle);
        return particle;
    }

    /** add */
    public void add(Particle particle) {
        if (particles.size() >= MAX_PARTICLES) particles.remove(0);
        particles.add(particle);
    }

    /** tick: ticks every live particle and drops the dead ones. */
    public void tick() {
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            particle.m_5989_();
            if (!particle.isAlive()) it.remove();
        }
    }

    /** countParticles: how many particles are live (the debug screen's count). */
    public String m_107403_() {
        return String.valueOf(particles.size());
    }

    /** Runs each live particle's render (drawing is a no-op). */
    public void render(Camera camera, float partialTick) {
        for (Particle particle : particles) {
            particle.m_5744_(MultiBufferSource.DISCARD.m_6299_(null), camera, partialTick);
        }
    }

    /** The sprites listed in particles/<name>.json for that type (missing files are logged). */
    private static SpriteSet spritesOf(ParticleType<?> type) {
        ResourceLocation id = BuiltInRegistries.f_257034_.m_7981_(type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        if (id != null) {
            ResourceLocation file = new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json");
            JsonElement json = ClientResources.json(file, "particle definition");
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has("textures")) {
                for (JsonElement texture : json.getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation name = ResourceLocation.m_135820_(texture.getAsString());
                    if (name == null) continue;
                    ResourceLocation png = new ResourceLocation(name.m_135827_(), "textures/particle/" + name.m_135815_() + ".png");
                    ClientResources.require(png, "particle texture");
                    sprites.add(new TextureAtlasSprite(name));
                }
            }
            if (sprites.isEmpty()) ClientResources.warnOnce("particle " + id + " has no sprites");
        }
        if (sprites.isEmpty()) sprites.add(new TextureAtlasSprite(new ResourceLocation("minecraft", "missingno")));
        return new Sprites(sprites);
    }

    private record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            int index = lifetime <= 0 ? 0 : age * (sprites.size() - 1) / lifetime;
            return sprites.get(Math.max(0, Math.min(sprites.size() - 1, index)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.m_188503_(sprites.size()));
        }
    }
}
