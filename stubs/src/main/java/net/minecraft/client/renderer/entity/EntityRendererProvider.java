// Stand-in for Minecraft 1.20.1's EntityRendererProvider (not available here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {

    /** create */
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with. */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

        public Context(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher dispatcher() {
            return dispatcher;
        }

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            return new ModelPart(layer);
        }

        /** getItemInHandRenderer */
        public ItemInHandRenderer m_234598_() {
            return itemInHandRenderer;
        }
    }
}
