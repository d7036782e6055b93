// Stand-in for Minecraft 1.20.1's MultiBufferSource (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Gives a vertex consumer per render type. */
@FunctionalInterface
public interface MultiBufferSource {

    /** A source whose buffers draw nothing (what the stand-in renderers are given). */
    MultiBufferSource DISCARD = type -> new BufferBuilder();

    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);
}
