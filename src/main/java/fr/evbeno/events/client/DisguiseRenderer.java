/*
 * Replaces a player's model with the disguise when renderInstead is called with the player's
 * renderer. It picks the entity path, which draws the synced dummy through that dummy's own
 * renderer, or the block path, which draws the block model through DisguiseBlocks. It returns
 * false when nothing was drawn. It also sets the shadow radius on the player renderer. The radius
 * is stored on the renderer rather than per player, so every path sets it: back to 0.5 when not
 * drawn, to the dummy renderer's radius for entities, and to 0 for blocks.
 */
package fr.evbeno.events.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.evbeno.events.disguise.Disguise;
import fr.evbeno.events.disguise.Disguises;
import fr.evbeno.events.mixin.EntityRendererAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the disguise where the player used to be: a dummy entity or a
 * block model.
 */
public final class DisguiseRenderer {

    private static final float PLAYER_SHADOW_RADIUS = 0.5F;
    private static final float NO_SHADOW = 0.0F;

    private DisguiseRenderer() {
    }

    /**
     * Renders what the player disguises as instead of the player. Returns
     * true when the disguise was drawn.
     */
    public static boolean renderInstead(PlayerRenderer playerRenderer, Player player, float partialTick,
                                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRendererAccessor renderer = (EntityRendererAccessor) playerRenderer;
        Disguise disguise = ClientDisguises.get(player.m_20148_());
        if (disguise == null) {
            renderer.setShadowRadius(PLAYER_SHADOW_RADIUS);
            return false;
        }
        // The switch covers both disguise kinds and yields whether anything was drawn.
        boolean drawn = switch (disguise.kind()) {
            case ENTITY -> renderEntity(player, disguise, renderer, partialTick, pose, buffers, packedLight);
            case BLOCK -> renderBlock(player, disguise, renderer, pose, buffers, packedLight);
        };
        // A failed disguise falls back to the normal player, so the shadow is restored to the
        // player's size.
        if (!drawn) {
            renderer.setShadowRadius(PLAYER_SHADOW_RADIUS);
        }
        return drawn;
    }

    /** Whether the entity is a disguised player. */
    public static boolean hidesName(Entity entity) {
        return entity instanceof Player player && ClientDisguises.get(player.m_20148_()) != null;
    }

    private static boolean renderEntity(Player player, Disguise disguise,
                                        EntityRendererAccessor playerRenderer, float partialTick,
                                        PoseStack pose, MultiBufferSource buffers, int packedLight) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return false;
        }
        // The dummy is only synced here; animating it is left to the client tick.
        Entity dummy = DisguiseDummies.get(player, disguise, level);
        if (dummy == null) {
            return false;
        }
        DisguiseDummies.sync(player, dummy);
        @SuppressWarnings("unchecked")
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) Minecraft.m_91087_().m_91290_().m_114382_(dummy);
        // The push and pop are balanced, so the dummy renderer's offset does not carry over into
        // later drawing on the same pose stack.
        pose.m_85836_();
        Vec3 offset = renderer.m_7860_(dummy, partialTick);
        pose.m_85837_(offset.m_7096_(), offset.m_7098_(), offset.m_7094_());
        renderer.m_7392_(dummy, Mth.m_14189_(partialTick, player.f_19859_, player.m_146908_()), partialTick,
                pose, buffers, packedLight);
        pose.m_85849_();
        // The player's shadow takes the dummy renderer's radius, so the shadow matches the size of
        // the disguise.
        playerRenderer.setShadowRadius(((EntityRendererAccessor) renderer).getShadowRadius());
        return true;
    }

    private static boolean renderBlock(Player player, Disguise disguise,
                                       EntityRendererAccessor playerRenderer, PoseStack pose,
                                       MultiBufferSource buffers, int packedLight) {
        BlockState state = Disguises.blockState(disguise);
        // A null state, or one rejected by this check, returns false, so the normal player is
        // drawn instead.
        if (state == null || state.m_60795_()) {
            return false;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return false;
        }
        // Block disguises cast no shadow.
        playerRenderer.setShadowRadius(NO_SHADOW);
        pose.m_85836_();
        // Shifts by half a block on x and z, so a model spanning 0 to 1 is centred on the pose
        // origin.
        pose.m_85837_(-0.5, 0.0, -0.5);
        // The player's block position is the one BlockColors uses for tinting.
        DisguiseBlocks.render(state, level, player.m_20183_(), pose, buffers, packedLight);
        pose.m_85849_();
        return true;
    }
}
