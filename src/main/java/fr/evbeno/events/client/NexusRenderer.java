package fr.evbeno.events.client;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.raid.Nexus;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Client renderer for the Nexus, drawn from its GeckoLib geometry, texture
 * and animations.
 */
public class NexusRenderer extends GeoEntityRenderer<Nexus> {

    public NexusRenderer(EntityRendererProvider.Context context) {
        // All Nexus instances share this one model, which returns the same three resource
        // locations whatever the entity's state.
        super(context, new NexusModel());
        // The glow layer renders the emissive parts of the texture at full brightness.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Shadow radius.
        f_114477_ = 1.2f;
    }

    /** Resource locations of the Nexus model, texture and animations. */
    private static class NexusModel extends GeoModel<Nexus> {

        /**
         * Each path must match its file under the assets exactly; a renamed file needs the
         * matching change here.
         */
        private static final ResourceLocation MODEL = EvbenoEvents.rl("geo/entity/nexus.geo.json");
        private static final ResourceLocation TEXTURE = EvbenoEvents.rl("textures/entity/nexus.png");
        private static final ResourceLocation ANIMATIONS = EvbenoEvents.rl("animations/entity/nexus.animation.json");

        @Override
        public ResourceLocation getModelResource(Nexus nexus) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(Nexus nexus) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(Nexus nexus) {
            return ANIMATIONS;
        }
    }
}
