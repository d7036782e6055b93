// Stand-in for Minecraft 1.20.1's SoundEvent (not available here): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, named by its id. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** A sound with the given id (heard at a range that grows with volume). */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    /** The sound's id. */
    public ResourceLocation m_11660_() {
        return location;
    }

    /** Two sounds with the same id are the same sound. */
    @Override
    public boolean equals(Object o) {
        return o instanceof SoundEvent s && java.util.Objects.equals(s.location, location);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(location);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
