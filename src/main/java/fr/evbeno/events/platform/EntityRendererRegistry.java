package fr.evbeno.events.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * Fabric API {@code EntityRendererRegistry.register}.
 *
 * <p>Forge accepts entity renderers only through {@link EntityRenderersEvent.RegisterRenderers}
 * on the mod bus, so registrations are queued and replayed when that event fires.</p>
 */
public final class EntityRendererRegistry {

    // Replayed in registration order when the event fires.
    private static final List<Consumer<EntityRenderersEvent.RegisterRenderers>> PENDING = new ArrayList<>();

    private EntityRendererRegistry() {}

    /**
     * Only queues the registration; calls made after the Forge event has fired are never applied.
     */
    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        PENDING.add(event -> event.registerEntityRenderer(type, provider));
    }

    static void onRegister(EntityRenderersEvent.RegisterRenderers event) {
        // The list is never cleared, so each firing of the event replays every queued
        // registration.
        PENDING.forEach(action -> action.accept(event));
    }
}
