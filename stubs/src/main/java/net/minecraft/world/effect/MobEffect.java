// Stand-in for Minecraft 1.20.1's MobEffect (not available here): only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A kind of status effect. Registered in BuiltInRegistries.f_256974_. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** Stand-in internal: the plain entry made for a {@code minecraft:} id that was asked for. */
    public static MobEffect standInPlain(ResourceLocation id) {
        return new MobEffect(MobEffectCategory.NEUTRAL, 0xFFFFFF);
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    public int m_19484_() {
        return color;
    }

    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public String m_19481_() {
        ResourceLocation key = BuiltInRegistries.f_256974_.m_7981_(this);
        return key == null ? "effect.unregistered" : "effect." + key.m_135827_() + "." + key.m_135815_();
    }

    public Component m_19482_() {
        return Component.m_237115_(m_19481_());
    }

    @Override
    public String toString() {
        return m_19481_();
    }
}
