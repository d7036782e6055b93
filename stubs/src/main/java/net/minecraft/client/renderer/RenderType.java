// Stand-in for Minecraft 1.20.1's RenderType (not available here): only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.ClientResources;
import net.minecraft.resources.ResourceLocation;

/** A named render type, with the texture it draws if any (looked up in the resources). */
public class RenderType {

    private static final RenderType GUI = new RenderType("gui", null);

    private final String name;
    private final ResourceLocation texture;

    RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Translucent, emissive entity type for that texture. */
    public static RenderType m_110460_(ResourceLocation texture, boolean outline) {
        ClientResources.require(texture, "texture");
        return new RenderType("entity_translucent_emissive", texture);
    }

    /** The plain GUI type (coloured quads). */
    public static RenderType m_285907_() {
        return GUI;
    }

    /** A render type for a block layer. */
    static RenderType block(String name) {
        return new RenderType(name, null);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
