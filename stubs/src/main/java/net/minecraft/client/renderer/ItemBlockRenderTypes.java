// Stand-in for Minecraft 1.20.1's ItemBlockRenderTypes (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {

    private static final RenderType TRANSLUCENT = RenderType.block("translucent");

    /** The render type a block state's model is drawn with, as an entity. */
    public static RenderType m_109284_(BlockState state, boolean cull) {
        return TRANSLUCENT;
    }
}
