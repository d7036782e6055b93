// Stand-in for GeckoLib 4's GeoRenderLayer (not available here): a layer drawn over a GeckoLib model.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable> {

    protected final GeoRenderer<T> renderer;

    protected GeoRenderLayer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public GeoRenderer<T> getRenderer() {
        return renderer;
    }

    protected ResourceLocation getTextureResource(T animatable) {
        return renderer.getGeoModel().getTextureResource(animatable);
    }

    /** Draws the layer (no-op drawing; resources it names are looked up). */
    public void render(T animatable) {
    }
}
