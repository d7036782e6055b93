// Stand-in for Minecraft 1.20.1's DamageTypeTags (not available here): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tags. Which damage types they hold is bound by the damage stand-ins. */
public class DamageTypeTags {
    static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    /** Explosions. */
    public static final TagKey<DamageType> f_268415_ = tag("is_explosion");
    /** Falls. */
    public static final TagKey<DamageType> f_268549_ = tag("is_fall");
    /** Damage that ignores invulnerability (e.g. /kill, the void). */
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability");

    private static TagKey<DamageType> tag(String name) {
        return TagKey.m_203882_(DAMAGE_TYPE, new ResourceLocation(name));
    }
}
