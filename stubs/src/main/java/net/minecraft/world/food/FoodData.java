// Stand-in for Minecraft 1.20.1's FoodData (not available here): only the members this mod calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

/** A player's hunger: food level (0-20), saturation and exhaustion. Nothing drains it here. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;

    public int m_38702_() {
        return foodLevel;
    }

    public void m_38705_(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public float m_38722_() {
        return saturationLevel;
    }

    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }

    public float m_150380_() {
        return exhaustionLevel;
    }

    public void m_150378_(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }

    /** Eats: adds food and saturation (saturation never above the food level). */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0f, foodLevel);
    }

    public boolean m_38721_() {
        return foodLevel < 20;
    }

    public void m_38715_(CompoundTag tag) {
        if (tag.m_128425_("foodLevel", 99)) {
            foodLevel = tag.m_128451_("foodLevel");
            saturationLevel = tag.m_128457_("foodSaturationLevel");
            exhaustionLevel = tag.m_128457_("foodExhaustionLevel");
        }
    }

    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128350_("foodSaturationLevel", saturationLevel);
        tag.m_128350_("foodExhaustionLevel", exhaustionLevel);
    }
}
