// Stand-in for Minecraft 1.20.1's LivingEntityRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/** A model and its layers; render runs the scale callback and each layer (drawing is a no-op). */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {

    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.f_114477_ = shadowRadius;
    }

    /** addLayer */
    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M model() {
        return model;
    }

    /** scale: a hook for subclasses. */
    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        m_7546_(entity, poseStack, partialTick);
        float age = entity.f_19797_ + partialTick;
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(poseStack, buffers, packedLight, entity, 0f, 0f, partialTick, age, 0f, 0f);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
