// Stand-in for Minecraft 1.20.1's DefaultVertexFormat (not available here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {

    /** position, texture, colour */
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color");
}
