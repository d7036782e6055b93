// Stand-in for Minecraft 1.20.1's ParticleTypes (not available here): only the members this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla particle types the mod spawns (plain option-less types), registered in
 * BuiltInRegistries.f_257034_. Their vanilla names are not known here, so each id is minecraft:<field name>. */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("f_123744_");
    public static final SimpleParticleType f_123745_ = simple("f_123745_");
    public static final SimpleParticleType f_123746_ = simple("f_123746_");
    public static final SimpleParticleType f_123747_ = simple("f_123747_");
    public static final SimpleParticleType f_123748_ = simple("f_123748_");
    public static final SimpleParticleType f_123750_ = simple("f_123750_");
    public static final SimpleParticleType f_123755_ = simple("f_123755_");
    public static final SimpleParticleType f_123756_ = simple("f_123756_");
    public static final SimpleParticleType f_123757_ = simple("f_123757_");
    public static final SimpleParticleType f_123759_ = simple("f_123759_");
    public static final SimpleParticleType f_123760_ = simple("f_123760_");
    public static final SimpleParticleType f_123762_ = simple("f_123762_");
    public static final SimpleParticleType f_123767_ = simple("f_123767_");
    public static final SimpleParticleType f_123771_ = simple("f_123771_");
    public static final SimpleParticleType f_123777_ = simple("f_123777_");
    public static final SimpleParticleType f_123778_ = simple("f_123778_");
    public static final SimpleParticleType f_123783_ = simple("f_123783_");
    public static final SimpleParticleType f_123784_ = simple("f_123784_");
    public static final SimpleParticleType f_123785_ = simple("f_123785_");
    public static final SimpleParticleType f_123789_ = simple("f_123789_");
    public static final SimpleParticleType f_123790_ = simple("f_123790_");
    public static final SimpleParticleType f_123792_ = simple("f_123792_");
    public static final SimpleParticleType f_123796_ = simple("f_123796_");
    public static final SimpleParticleType f_123797_ = simple("f_123797_");
    public static final SimpleParticleType f_123799_ = simple("f_123799_");
    public static final SimpleParticleType f_123809_ = simple("f_123809_");
    public static final SimpleParticleType f_123810_ = simple("f_123810_");
    public static final SimpleParticleType f_123812_ = simple("f_123812_");
    public static final SimpleParticleType f_123813_ = simple("f_123813_");
    public static final SimpleParticleType f_123815_ = simple("f_123815_");
    public static final SimpleParticleType f_175821_ = simple("f_175821_");
    public static final SimpleParticleType f_175829_ = simple("f_175829_");
    public static final SimpleParticleType f_175830_ = simple("f_175830_");
    public static final SimpleParticleType f_175833_ = simple("f_175833_");
    public static final SimpleParticleType f_175834_ = simple("f_175834_");
    public static final SimpleParticleType f_235898_ = simple("f_235898_");
    public static final SimpleParticleType f_235902_ = simple("f_235902_");

    private ParticleTypes() {}

    private static SimpleParticleType simple(String field) {
        // Every type here is built with overrideLimiter false, whatever the game's own particle
        // type of that field uses.
        return Registry.m_122965_(BuiltInRegistries.f_257034_, new ResourceLocation("minecraft", field), new SimpleParticleType(false));
    }
}
