// Stand-in for Minecraft 1.20.1's RenderLayerParent (not available here): a renderer that has layers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {

    /** getModel */
    M model();

    /** getTextureLocation */
    ResourceLocation m_5478_(T entity);
}
