// Stand-in for Minecraft 1.20.1's SimpleSoundInstance (not available here): only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound with fixed id, source, volume and pitch, and a place (or none, for music and UI). */
public class SimpleSoundInstance implements SoundInstance {

    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final double x;
    private final double y;
    private final double z;
    private final boolean relative;

    /**
     * Unlike Minecraft's SimpleSoundInstance, this stub keeps no random source, attenuation,
     * looping or delay, and takes the relative flag as an argument.
     */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch,
                               double x, double y, double z, boolean relative) {
        this.location = sound.m_11660_();
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /** forMusic */
    public static SimpleSoundInstance m_119745_(SoundEvent sound) {
        return new SimpleSoundInstance(sound, SoundSource.MUSIC, 1.0F, 1.0F, 0, 0, 0, true);
    }

    /** forUI */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, 0, 0, 0, true);
    }

    @Override
    public ResourceLocation location() {
        return location;
    }

    @Override
    public SoundSource source() {
        return source;
    }

    @Override
    public float volume() {
        return volume;
    }

    @Override
    public float pitch() {
        return pitch;
    }

    public boolean relative() {
        return relative;
    }

    @Override
    public String toString() {
        return "Sound[" + location + (relative ? "" : " at " + x + " " + y + " " + z) + "]";
    }
}
