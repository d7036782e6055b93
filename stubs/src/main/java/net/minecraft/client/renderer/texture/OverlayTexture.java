// Stand-in for Minecraft 1.20.1's OverlayTexture (not available here): only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {

    /** Packed overlay coordinates meaning "no overlay": u 0, v 10. */
    public static final int f_118083_ = 10 << 16;
}
