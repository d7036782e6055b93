// Stand-in for Minecraft 1.20.1's MobEffects (not available here): only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla effects, taken from the effect registry by their vanilla ids. */
public class MobEffects {
    static {
        BuiltInRegistries.f_256974_.setVanillaFactory(MobEffect::standInPlain);
    }

    public static final MobEffect f_19596_ = get("speed");
    public static final MobEffect f_19597_ = get("slowness");
    public static final MobEffect f_19600_ = get("strength");
    public static final MobEffect f_19606_ = get("resistance");
    public static final MobEffect f_19619_ = get("glowing");
    public static final MobEffect f_19591_ = get("slow_falling");

    private static MobEffect get(String path) {
        return BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation("minecraft", path));
    }
}
