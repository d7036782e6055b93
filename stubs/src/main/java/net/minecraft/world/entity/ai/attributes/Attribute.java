// Stand-in for Minecraft 1.20.1's Attribute (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** A numeric property of living entities, with a default value and bounds. Registered in BuiltInRegistries.f_256951_. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    protected Attribute(String descriptionId, double defaultValue) {
        this(descriptionId, defaultValue, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * Stand-in internal: the plain entry made for a {@code minecraft:} id that was asked for, with
     * the vanilla default and bounds for the known attributes.
     */
    public static Attribute standInPlain(ResourceLocation id) {
        String path = id.m_135815_();
        String desc = "attribute.name." + path;
        switch (path) {
            case "generic.max_health": return new Attribute(desc, 20.0, 1.0, 1024.0);
            case "generic.follow_range": return new Attribute(desc, 32.0, 0.0, 2048.0);
            case "generic.knockback_resistance": return new Attribute(desc, 0.0, 0.0, 1.0);
            case "generic.movement_speed": return new Attribute(desc, 0.7, 0.0, 1024.0);
            case "generic.flying_speed": return new Attribute(desc, 0.4, 0.0, 1024.0);
            case "generic.attack_damage": return new Attribute(desc, 2.0, 0.0, 2048.0);
            case "generic.attack_knockback": return new Attribute(desc, 0.0, 0.0, 5.0);
            case "generic.attack_speed": return new Attribute(desc, 4.0, 0.0, 1024.0);
            case "generic.armor": return new Attribute(desc, 0.0, 0.0, 30.0);
            case "generic.armor_toughness": return new Attribute(desc, 0.0, 0.0, 20.0);
            case "generic.luck": return new Attribute(desc, 0.0, -1024.0, 1024.0);
            case "zombie.spawn_reinforcements": return new Attribute(desc, 0.0, 0.0, 1.0);
            case "horse.jump_strength": return new Attribute(desc, 0.7, 0.0, 2.0);
            default: return new Attribute(desc, 0.0);
        }
    }

    public double m_22082_() {
        return defaultValue;
    }

    public String m_22087_() {
        return descriptionId;
    }

    /** Clamps a value into this attribute's bounds. */
    public double m_6740_(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
