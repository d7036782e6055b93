package fr.evbeno.events.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Getter and setter for EntityRenderer's shadowRadius field, so a disguise can draw the shadow of
 * what the player looks like.
 */
@Mixin(EntityRenderer.class)
public interface EntityRendererAccessor {

    @Accessor("shadowRadius")
    float getShadowRadius();

    @Accessor("shadowRadius")
    void setShadowRadius(float radius);
}
