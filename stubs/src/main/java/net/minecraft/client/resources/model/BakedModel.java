// Stand-in for Minecraft 1.20.1's BakedModel (not available here): only the members this mod calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {

    /** getQuads: the quads of one side (null: the ones tied to no side). */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
}
