// Stand-in for Minecraft 1.20.1's BufferBuilder (not available here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

/** Takes vertices and draws nothing; begin only records the mode and format. */
public class BufferBuilder implements VertexConsumer {

    VertexFormat.Mode mode;
    VertexFormat format;
    boolean building;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
        this.building = true;
    }
}
