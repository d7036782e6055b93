package fr.evbeno.events.client;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.auto.PinataEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Client renderer for the pinata, drawn from its GeckoLib geometry, texture
 * and animations and scaled down as a whole.
 */
public class PinataRenderer extends GeoEntityRenderer<PinataEntity> {

    /** The model as a whole is this fraction of its modelled size. */
    private static final float MODEL_SCALE = 0.6f;

    /**
     * The glow layer and scale are set once per renderer, so they apply to every pinata alike.
     */
    public PinataRenderer(EntityRendererProvider.Context context) {
        super(context, new PinataModel());
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Width and height take the same factor, so the pinata keeps its proportions: a part
        // modelled 2 blocks tall is drawn 1.2 blocks tall.
        scaleWidth = MODEL_SCALE;
        scaleHeight = MODEL_SCALE;
        // Shadow radius and strength.
        f_114477_ = 0.7f;
        f_114478_ = 0.8f;
    }

    /** Resource locations of the pinata model, texture and animations. */
    private static class PinataModel extends GeoModel<PinataEntity> {

        /**
         * Each path must match its file under the assets exactly; a renamed file needs the
         * matching change here.
         */
        private static final ResourceLocation MODEL = EvbenoEvents.rl("geo/entity/pinata.geo.json");
        private static final ResourceLocation TEXTURE = EvbenoEvents.rl("textures/entity/pinata.png");
        private static final ResourceLocation ANIMATIONS = EvbenoEvents.rl("animations/entity/pinata.animation.json");

        @Override
        public ResourceLocation getModelResource(PinataEntity pinata) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(PinataEntity pinata) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(PinataEntity pinata) {
            return ANIMATIONS;
        }
    }
}
