// Stand-in for Minecraft 1.20.1's BlockEntityWithoutLevelRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

/** Custom item renderer; drawing is a no-op. */
public class BlockEntityWithoutLevelRenderer {

    /** Renders the stack (what an item with a custom renderer does when drawn). */
    public void renderByItem(ItemStack stack, PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
    }
}
