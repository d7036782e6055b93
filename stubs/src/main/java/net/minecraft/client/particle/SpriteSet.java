// Stand-in for Minecraft 1.20.1's SpriteSet (not available here): only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of a particle type, from its particle definition. */
public interface SpriteSet {

    /** get: the sprite for that age out of that lifetime. */
    TextureAtlasSprite get(int age, int lifetime);

    /** get: a random sprite. */
    TextureAtlasSprite get(RandomSource random);
}
