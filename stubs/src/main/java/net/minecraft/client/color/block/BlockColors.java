// Stand-in for Minecraft 1.20.1's BlockColors (not available here): only the members this mod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Tint colours per block; untinted blocks give -1 (white). */
public class BlockColors {

    private final Map<Block, Integer> colours = new HashMap<>();

    /** getColor */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        Integer colour = colours.get(state.m_60734_());
        return colour == null ? -1 : colour;
    }

    /** Sets a fixed tint for a block. */
    public void setColour(Block block, int rgb) {
        colours.put(block, rgb);
    }
}
