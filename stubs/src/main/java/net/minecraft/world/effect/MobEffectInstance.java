// Stand-in for Minecraft 1.20.1's MobEffectInstance (not available here): only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** An effect on an entity: kind, remaining ticks (-1 = infinite), amplifier and flags. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect) {
        this(effect, 0);
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    public boolean m_267577_() {
        return duration == -1;
    }

    public boolean m_267633_(int ticks) {
        return m_267577_() || duration > ticks;
    }

    /** Stand-in internal: counts one tick down; false once the effect is over. */
    public boolean standInTick() {
        if (m_267577_()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    public String m_19576_() {
        return effect.m_19481_();
    }

    public CompoundTag m_19555_(CompoundTag tag) {
        // Vanilla also saves the hidden effect and the factor data, which this stub does not
        // track.
        ResourceLocation key = BuiltInRegistries.f_256974_.m_7981_(effect);
        tag.m_128359_("Id", key == null ? "" : key.toString());
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    /** Reads what m_19555_ wrote; null when the effect is unknown. */
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
        MobEffect effect = id == null ? null : BuiltInRegistries.f_256974_.m_6612_(id).orElse(null);
        if (effect == null) {
            return null;
        }
        boolean visible = !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles");
        boolean icon = tag.m_128441_("ShowIcon") ? tag.m_128471_("ShowIcon") : visible;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"),
                tag.m_128471_("Ambient"), visible, icon);
    }

    @Override
    public String toString() {
        // Vanilla also appends the particle and icon flags when they are off; this stub leaves
        // them out.
        return m_19576_() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration;
    }
}
