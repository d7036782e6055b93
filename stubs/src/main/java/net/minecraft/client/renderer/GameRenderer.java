// Stand-in for Minecraft 1.20.1's GameRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;

public class GameRenderer {

    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    private final Camera camera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private boolean renderHand = true;

    /** The position-texture-colour shader. */
    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }

    /** setRenderHand */
    public void m_172736_(boolean renderHand) {
        this.renderHand = renderHand;
    }

    /** renderItemInHand: in first person, the viewing player's arms with what they hold. */
    public void renderItemInHand(PoseStack pose, Camera camera, float partialTick) {
        if (!renderHand || camera.isDetached() || !(Minecraft.m_91087_().m_91288_() instanceof AbstractClientPlayer player)) return;
        for (InteractionHand hand : InteractionHand.values()) {
            itemInHandRenderer.renderArmWithItem(player, partialTick, player.m_146909_(), hand, 0f, player.m_21120_(hand), 0f,
                    pose, MultiBufferSource.DISCARD, 0xF000F0);
        }
    }

    /** getMainCamera */
    public Camera mainCamera() {
        return camera;
    }
}
