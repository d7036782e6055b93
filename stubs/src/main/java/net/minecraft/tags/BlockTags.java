// Stand-in for Minecraft 1.20.1's BlockTags (not available here): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Block tags the mod names. Their vanilla ids are not known from the callers, so each is named
 * after its field; they hold the blocks bound to them (none by default).
 */
public class BlockTags {
    public static final TagKey<Block> f_13029_ = tag("f_13029_");
    public static final TagKey<Block> f_13035_ = tag("f_13035_");
    public static final TagKey<Block> f_13041_ = tag("f_13041_");
    public static final TagKey<Block> f_13047_ = tag("f_13047_");
    public static final TagKey<Block> f_13061_ = tag("f_13061_");
    public static final TagKey<Block> f_13062_ = tag("f_13062_");
    public static final TagKey<Block> f_13076_ = tag("f_13076_");
    public static final TagKey<Block> f_13077_ = tag("f_13077_");
    public static final TagKey<Block> f_13104_ = tag("f_13104_");
    public static final TagKey<Block> f_13106_ = tag("f_13106_");
    public static final TagKey<Block> f_144266_ = tag("f_144266_");
    public static final TagKey<Block> f_144267_ = tag("f_144267_");
    public static final TagKey<Block> f_144274_ = tag("f_144274_");
    public static final TagKey<Block> f_144275_ = tag("f_144275_");
    public static final TagKey<Block> f_144279_ = tag("f_144279_");
    public static final TagKey<Block> f_198156_ = tag("f_198156_");
    public static final TagKey<Block> f_278394_ = tag("f_278394_");

    private static TagKey<Block> tag(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
    }
}
