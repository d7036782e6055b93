// Stand-in for Minecraft 1.20.1's CreativeModeTabs (not available here): only the members this mod calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla creative tabs the mod fills (ids made from the field names). */
public class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("f_256869_");
    public static final ResourceKey<CreativeModeTab> f_256968_ = key("f_256968_");

    /** Stand-in internal: every tab key above, for the launcher's BuildCreativeModeTabContentsEvent per tab. */
    public static List<ResourceKey<CreativeModeTab>> standInTabs() {
        return List.of(f_256869_, f_256968_);
    }

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", path));
    }
}
