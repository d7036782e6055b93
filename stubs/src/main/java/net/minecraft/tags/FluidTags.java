// Stand-in for Minecraft 1.20.1's FluidTags (not available here): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.m_135788_(new ResourceLocation("fluid"));

    /** Water (still and flowing). */
    public static final TagKey<Fluid> f_13131_ = TagKey.m_203882_(FLUID, new ResourceLocation("water"))
            .bind(new ResourceLocation("water"), new ResourceLocation("flowing_water"));
    /** Lava (still and flowing). */
    public static final TagKey<Fluid> f_13132_ = TagKey.m_203882_(FLUID, new ResourceLocation("lava"))
            .bind(new ResourceLocation("lava"), new ResourceLocation("flowing_lava"));
}
