// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher (not available here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.ClientResources;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The renderer of each entity type. Registered providers are built on first use; a type without
 * one gets a plain renderer (vanilla's, which draws nothing here).
 */
public class EntityRenderDispatcher {

    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
    private PlayerRenderer playerRenderer;

    /** Registers the renderer provider of a type (what RegisterRenderers does). */
    public <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    /** getRenderer (the client level shows the server's players themselves: any player gets the player renderer) */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof Player) {
            if (playerRenderer == null) playerRenderer = made(new PlayerRenderer(context, false));
            return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer;
        }
        EntityType<?> type = entity.m_6095_();
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(type, t -> {
            EntityRendererProvider<?> provider = providers.get(t);
            return made(provider != null ? provider.create(context) : new Plain(context));
        });
    }

    /** A renderer just made: the shadow radius its constructor set is taken. */
    private static <R extends EntityRenderer<?>> R made(R renderer) {
        renderer.shadowRadius = renderer.f_114477_;
        return renderer;
    }

    /**
     * render: draws the entity at x, y, z relative to the camera (its renderer's code runs;
     * drawing is a no-op). A renderer that throws is logged once.
     */
    @SuppressWarnings("unchecked")
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        try {
            Vec3 offset = ((EntityRenderer<E>) renderer).m_7860_(entity, partialTick);
            poseStack.m_85836_();
            poseStack.m_85837_(x + offset.m_7096_(), y + offset.m_7098_(), z + offset.m_7094_());
            ((EntityRenderer<E>) renderer).m_7392_(entity, yaw, partialTick, poseStack, buffers, packedLight);
            poseStack.m_85849_();
        } catch (RuntimeException e) {
            ClientResources.warnOnce("renderer " + renderer.getClass().getName() + " failed: " + e);
        }
    }

    /** A renderer for a type without a registered provider (vanilla content). */
    private static final class Plain extends EntityRenderer<Entity> {
        private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/plain.png");

        Plain(EntityRendererProvider.Context context) {
            super(context);
            this.f_114477_ = 0.5F;
        }

        @Override
        public ResourceLocation m_5478_(Entity entity) {
            return TEXTURE;
        }
    }
}
