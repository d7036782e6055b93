/*
 * Builds the star merchant's renderer: the constructor sets up the model, shadow and held-item
 * layer, and the two overrides supply one texture and a uniform scale for every frame.
 */
package fr.evbeno.events.client.starfall;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.starfall.StarMerchant;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the star merchant with the villager model, its own texture and a crossed-arms held item,
 * slightly smaller than a villager.
 */
public class StarMerchantRenderer extends MobRenderer<StarMerchant, VillagerModel<StarMerchant>> {
    private static final ResourceLocation TEXTURE =
            EvbenoEvents.rl("textures/entity/star_merchant.png");

    public StarMerchantRenderer(EntityRendererProvider.Context context) {
        // The 0.5f is the shadow radius; the model is baked from the villager model layer, so it
        // shares villager geometry and animation.
        super(context, new VillagerModel<>(context.m_174023_(ModelLayers.f_171212_)), 0.5f);
        // The layer takes this renderer as its parent, so the held item follows the same model.
        this.m_115326_(new CrossedArmsItemLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(StarMerchant merchant) {
        // Every merchant gets the same texture, whatever its state.
        return TEXTURE;
    }

    /**
     * 0.9375 is 15/16, so the merchant is drawn one sixteenth smaller on every axis, height
     * included.
     */
    @Override
    protected void m_7546_(StarMerchant merchant, PoseStack pose, float partialTick) {
        // Slightly smaller than a villager.
        pose.m_85841_(0.9375f, 0.9375f, 0.9375f);
    }
}
