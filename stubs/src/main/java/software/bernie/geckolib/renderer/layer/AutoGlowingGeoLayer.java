// Stand-in for GeckoLib 4's AutoGlowingGeoLayer (not available here): only the members this mod calls.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.client.resources.ClientResources;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Draws the glowing parts full-bright, from {@code <texture>_glowmask.png} beside the texture. */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    public ResourceLocation glowmask(T animatable) {
        ResourceLocation texture = getTextureResource(animatable);
        String path = texture.m_135815_();
        String mask = path.endsWith(".png") ? path.substring(0, path.length() - 4) + "_glowmask.png" : path + "_glowmask";
        return new ResourceLocation(texture.m_135827_(), mask);
    }

    @Override
    public void render(T animatable) {
        ClientResources.require(glowmask(animatable), "glowmask texture");
    }
}
