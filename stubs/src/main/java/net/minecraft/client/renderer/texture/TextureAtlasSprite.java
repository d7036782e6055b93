// Stand-in for Minecraft 1.20.1's TextureAtlasSprite (not available here): a sprite named by its texture, spanning its whole texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {

    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    /** getU0 */
    public float u0() {
        return 0f;
    }

    /** getU1 */
    public float u1() {
        return 1f;
    }

    /** getV0 */
    public float v0() {
        return 0f;
    }

    /** getV1 */
    public float v1() {
        return 1f;
    }

    @Override
    public String toString() {
        return "Sprite[" + name + "]";
    }
}
