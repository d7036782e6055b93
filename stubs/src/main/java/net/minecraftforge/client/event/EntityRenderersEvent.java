// Stand-in for Forge 47 (Minecraft 1.20.1)'s EntityRenderersEvent (not available here): only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus events about entity renderers (physical client only). */
public class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
    public EntityRenderersEvent() {}

    /** Collects the renderer provider of each entity type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public RegisterRenderers() {}

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            renderers.put(entityType, provider);
        }

        /** What was registered, in order; the launcher hands it to the client's renderer lookup. */
        public Map<EntityType<?>, EntityRendererProvider<?>> getRenderers() {
            return Collections.unmodifiableMap(renderers);
        }
    }
}
