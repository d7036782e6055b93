// Stand-in for Minecraft 1.20.1's VertexConsumer (not available here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Takes vertices; nothing is drawn here, every call just returns the consumer. */
public interface VertexConsumer {

    /** vertex */
    default VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    /** vertex, transformed by the matrix */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return m_5483_(x, y, z);
    }

    /** uv */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** color, 0..1 floats */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    /** color, 0..255 ints */
    default VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    /** overlay coords */
    default VertexConsumer m_86008_(int overlay) {
        return this;
    }

    /** light (uv2) */
    default VertexConsumer m_85969_(int light) {
        return this;
    }

    /** normal, transformed by the normal matrix */
    default VertexConsumer m_252939_(Matrix3f normals, float x, float y, float z) {
        return this;
    }

    /** endVertex */
    default void m_5752_() {
    }

    /** putBulkData: one baked quad */
    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, int light, int overlay) {
    }
}
