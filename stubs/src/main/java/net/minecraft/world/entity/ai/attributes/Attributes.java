// Stand-in for Minecraft 1.20.1's Attributes (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla attributes, taken from the attribute registry by their vanilla ids. */
public class Attributes {
    static {
        BuiltInRegistries.f_256951_.setVanillaFactory(Attribute::standInPlain);
    }

    public static final Attribute f_22276_ = get("generic.max_health");
    public static final Attribute f_22277_ = get("generic.follow_range");
    public static final Attribute f_22278_ = get("generic.knockback_resistance");
    public static final Attribute f_22279_ = get("generic.movement_speed");
    public static final Attribute f_22280_ = get("generic.flying_speed");
    public static final Attribute f_22281_ = get("generic.attack_damage");
    public static final Attribute f_22282_ = get("generic.attack_knockback");
    public static final Attribute f_22283_ = get("generic.attack_speed");
    public static final Attribute f_22284_ = get("generic.armor");
    public static final Attribute f_22285_ = get("generic.armor_toughness");
    public static final Attribute f_22286_ = get("generic.luck");
    public static final Attribute f_22287_ = get("zombie.spawn_reinforcements");
    public static final Attribute f_22288_ = get("horse.jump_strength");

    /**
     * Minecraft's Attributes registers each attribute with its own default and range, but this
     * stub only looks up each vanilla id in the registry.
     */
    private static Attribute get(String path) {
        return BuiltInRegistries.f_256951_.m_7745_(new ResourceLocation("minecraft", path));
    }
}
