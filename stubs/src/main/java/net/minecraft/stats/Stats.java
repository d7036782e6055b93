// Stand-in for Minecraft 1.20.1's Stats (not available here): only the members this mod calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The vanilla stat types and the custom stat ids the mod reads. */
public class Stats {
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("minecraft:custom");
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");
    public static final ResourceLocation f_12926_ = new ResourceLocation("minecraft", "jump");
    public static final ResourceLocation f_12927_ = new ResourceLocation("minecraft", "drop");
}
