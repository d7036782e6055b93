// Stand-in for Minecraft 1.20.1's SoundEvents (not available here): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays, registered in BuiltInRegistries.f_256894_. Their vanilla names
 * are not known here, so each id is minecraft:<field name>. */
public class SoundEvents {
    public static final SoundEvent f_11679_ = of("f_11679_");
    public static final SoundEvent f_11699_ = of("f_11699_");
    public static final SoundEvent f_11700_ = of("f_11700_");
    public static final SoundEvent f_11736_ = of("f_11736_");
    public static final SoundEvent f_11737_ = of("f_11737_");
    public static final SoundEvent f_11738_ = of("f_11738_");
    public static final SoundEvent f_11739_ = of("f_11739_");
    public static final SoundEvent f_11757_ = of("f_11757_");
    public static final SoundEvent f_11797_ = of("f_11797_");
    public static final SoundEvent f_11852_ = of("f_11852_");
    public static final SoundEvent f_11860_ = of("f_11860_");
    public static final SoundEvent f_11868_ = of("f_11868_");
    public static final SoundEvent f_11871_ = of("f_11871_");
    public static final SoundEvent f_11874_ = of("f_11874_");
    public static final SoundEvent f_11880_ = of("f_11880_");
    public static final SoundEvent f_11892_ = of("f_11892_");
    public static final SoundEvent f_11894_ = of("f_11894_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_11930_ = of("f_11930_");
    public static final SoundEvent f_11931_ = of("f_11931_");
    public static final SoundEvent f_11932_ = of("f_11932_");
    public static final SoundEvent f_11934_ = of("f_11934_");
    public static final SoundEvent f_11983_ = of("f_11983_");
    public static final SoundEvent f_12019_ = of("f_12019_");
    public static final SoundEvent f_12030_ = of("f_12030_");
    public static final SoundEvent f_12049_ = of("f_12049_");
    public static final SoundEvent f_12052_ = of("f_12052_");
    public static final SoundEvent f_12055_ = of("f_12055_");
    public static final SoundEvent f_12090_ = of("f_12090_");
    public static final SoundEvent f_12145_ = of("f_12145_");
    public static final SoundEvent f_12275_ = of("f_12275_");
    public static final SoundEvent f_12287_ = of("f_12287_");
    public static final SoundEvent f_12288_ = of("f_12288_");
    public static final SoundEvent f_12326_ = of("f_12326_");
    public static final SoundEvent f_12363_ = of("f_12363_");
    public static final SoundEvent f_12496_ = of("f_12496_");
    public static final SoundEvent f_12507_ = of("f_12507_");
    public static final SoundEvent f_12508_ = of("f_12508_");
    public static final SoundEvent f_12509_ = of("f_12509_");
    public static final SoundEvent f_12513_ = of("f_12513_");
    public static final SoundEvent f_12538_ = of("f_12538_");
    public static final SoundEvent f_12539_ = of("f_12539_");
    public static final SoundEvent f_12556_ = of("f_12556_");
    public static final SoundEvent f_12563_ = of("f_12563_");
    public static final SoundEvent f_12588_ = of("f_12588_");
    public static final SoundEvent f_12641_ = of("f_12641_");
    public static final SoundEvent f_144050_ = of("f_144050_");
    public static final SoundEvent f_144242_ = of("f_144242_");
    public static final SoundEvent f_144243_ = of("f_144243_");
    public static final SoundEvent f_144245_ = of("f_144245_");
    public static final SoundEvent f_184218_ = of("f_184218_");
    public static final SoundEvent f_215762_ = of("f_215762_");
    public static final SoundEvent f_215769_ = of("f_215769_");
    public static final SoundEvent f_215771_ = of("f_215771_");
    public static final SoundEvent f_215772_ = of("f_215772_");
    public static final SoundEvent f_215781_ = of("f_215781_");
    public static final SoundEvent f_276532_ = of("f_276532_");

    // Held through a Holder (the callers read them with m_203334_).
    public static final Holder.Reference<SoundEvent> f_11689_ = holder("f_11689_");
    public static final Holder.Reference<SoundEvent> f_11848_ = holder("f_11848_");
    public static final Holder.Reference<SoundEvent> f_12208_ = holder("f_12208_");
    public static final Holder.Reference<SoundEvent> f_12209_ = holder("f_12209_");
    public static final Holder.Reference<SoundEvent> f_12210_ = holder("f_12210_");
    public static final Holder.Reference<SoundEvent> f_12211_ = holder("f_12211_");
    public static final Holder.Reference<SoundEvent> f_12215_ = holder("f_12215_");
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("f_12216_");
    public static final Holder.Reference<SoundEvent> f_12217_ = holder("f_12217_");
    public static final Holder.Reference<SoundEvent> f_12325_ = holder("f_12325_");
    public static final Holder.Reference<SoundEvent> f_12355_ = holder("f_12355_");
    public static final Holder.Reference<SoundEvent> f_12484_ = holder("f_12484_");
    public static final Holder.Reference<SoundEvent> f_12490_ = holder("f_12490_");

    private SoundEvents() {}

    private static SoundEvent of(String field) {
        ResourceLocation id = new ResourceLocation("minecraft", field);
        return Registry.m_122965_(BuiltInRegistries.f_256894_, id, SoundEvent.m_262824_(id));
    }

    /**
     * Unlike vanilla, which hands back the holder the registry itself creates when the sound is
     * registered, this stub registers the sound through of and then builds a separate
     * Holder.Reference from the sound's key and the sound.
     */
    private static Holder.Reference<SoundEvent> holder(String field) {
        SoundEvent sound = of(field);
        return new Holder.Reference<>(ResourceKey.m_135785_(BuiltInRegistries.f_256894_.m_123023_(), sound.m_11660_()), sound);
    }
}
