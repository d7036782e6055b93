// Stand-in for Minecraft 1.20.1's BlockRenderDispatcher (not available here): only the members this mod calls.
package net.minecraft.client.renderer.block;

import java.util.List;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Gives block models. No models are baked here: each is a plain cube without quads. */
public class BlockRenderDispatcher {

    private static final BakedModel EMPTY = (state, side, random) -> List.of();

    /** getBlockModel */
    public BakedModel m_110910_(BlockState state) {
        return EMPTY;
    }
}
