// Stand-in for Minecraft 1.20.1's VertexFormat (not available here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {

    /** How vertices are joined. */
    public enum Mode {
        LINES, TRIANGLES, QUADS
    }

    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
