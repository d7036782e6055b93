/*
 * Renders a morpher item with GeckoLib. Each renderer is built from one asset file name, which
 * fixes its model, texture and animation locations in the nested model, and GeckoLib's
 * auto-glowing layer is added on top of the base model.
 */
package fr.evbeno.events.client;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.item.MorpherItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Draws a morpher with the model, texture and animations its kind has. */
public class MorpherRenderer extends GeoItemRenderer<MorpherItem> {

    public MorpherRenderer(String file) {
        super(new MorpherModel(file));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    /** Resolves a kind's resources from its asset file name. */
    private static class MorpherModel extends GeoModel<MorpherItem> {

        private final ResourceLocation model;
        private final ResourceLocation texture;
        private final ResourceLocation animations;

        /**
         * All three paths come from the one file name. For example, "x" gives geo/item/x.geo.json,
         * textures/item/morpher/x.png and animations/item/x.animation.json under the namespace of
         * EvbenoEvents.rl.
         */
        MorpherModel(String file) {
            this.model = EvbenoEvents.rl("geo/item/" + file + ".geo.json");
            this.texture = EvbenoEvents.rl("textures/item/morpher/" + file + ".png");
            this.animations = EvbenoEvents.rl("animations/item/" + file + ".animation.json");
        }

        /**
         * The item argument is ignored, so every item drawn by this renderer shares the same
         * model, texture and animations.
         */
        @Override
        public ResourceLocation getModelResource(MorpherItem item) {
            return this.model;
        }

        @Override
        public ResourceLocation getTextureResource(MorpherItem item) {
            return this.texture;
        }

        @Override
        public ResourceLocation getAnimationResource(MorpherItem item) {
            return this.animations;
        }
    }
}
