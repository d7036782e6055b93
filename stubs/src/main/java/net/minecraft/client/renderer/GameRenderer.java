// Stand-in for Minecraft 1.20.1's GameRenderer (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {

    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    private final Camera camera = new Camera();
    private boolean renderHand = true;

    /** The position-texture-colour shader. */
    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }

    /** setRenderHand */
    public void m_172736_(boolean renderHand) {
        this.renderHand = renderHand;
    }

    /** Whether the first-person hand is drawn. */
    public boolean rendersHand() {
        return renderHand;
    }

    /** getMainCamera */
    public Camera mainCamera() {
        return camera;
    }
}
