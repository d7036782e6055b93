// Stand-in for Minecraft 1.20.1's Tesselator (not available here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

/** The shared buffer; end() draws nothing. */
public class Tesselator {

    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end: finishes the batch (nothing drawn). */
    public void m_85914_() {
        builder.building = false;
    }
}
