// Stand-in for Minecraft 1.20.1's ItemInHandRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Draws the arms and held items in first person: a no-op, but an item's custom renderer runs. */
public class ItemInHandRenderer {

    /** renderArmWithItem: the item held in that hand (one with a custom renderer is drawn by it). */
    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
                                  float swingProgress, ItemStack stack, float equipProgress, PoseStack pose,
                                  MultiBufferSource buffer, int light) {
        if (!stack.m_41619_() && stack.m_41720_().getRenderPropertiesInternal() instanceof IClientItemExtensions ext
                && ext.getCustomRenderer() != null) {
            ext.getCustomRenderer().renderByItem(stack, pose, buffer, light, OverlayTexture.f_118083_);
        }
    }

    /** renderPlayerArm: the bare arm (a no-op; the mod's arm mixin calls it). */
    private void m_109346_(PoseStack pose, MultiBufferSource buffer, int light, float equip, float swing, HumanoidArm arm) {
    }
}
