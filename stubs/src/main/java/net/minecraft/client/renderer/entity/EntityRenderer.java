// Stand-in for Minecraft 1.20.1's EntityRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.ClientResources;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Draws an entity (a no-op). */
public abstract class EntityRenderer<T extends Entity> {

    protected final EntityRenderDispatcher dispatcher;
    /**
     * Shadow radius: a renderer sets it in its constructor under its SRG name, and the dispatcher
     * takes it as {@link #shadowRadius} (the name the mod's accessor reads and writes) once the
     * renderer is made.
     */
    protected float f_114477_;
    protected float shadowRadius;
    /** Shadow strength. */
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.dispatcher = context.dispatcher();
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);

    /** render: looks the texture up (drawing itself is a no-op). */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        ClientResources.require(m_5478_(entity), "texture");
    }

    /** getRenderOffset */
    public Vec3 m_7860_(T entity, float partialTick) {
        return Vec3.f_82478_;
    }
}
