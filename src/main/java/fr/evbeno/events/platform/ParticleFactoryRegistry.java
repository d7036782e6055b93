package fr.evbeno.events.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

/**
 * Fabric API {@code ParticleFactoryRegistry}.
 *
 * <p>Forge takes particle providers only through {@link RegisterParticleProvidersEvent} on the
 * mod bus, so registrations are queued and replayed when that event fires, as
 * EntityRendererRegistry does.</p>
 */
public final class ParticleFactoryRegistry {

    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    private static final List<Consumer<RegisterParticleProvidersEvent>> PENDING = new ArrayList<>();

    /** Makes the provider of a particle type from its sprites. */
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private ParticleFactoryRegistry() {}

    public static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        PENDING.add(event -> event.registerSpriteSet(type, factory::create));
    }

    static void onRegister(RegisterParticleProvidersEvent event) {
        PENDING.forEach(action -> action.accept(event));
    }
}
