// Stand-in for Minecraft 1.20.1's SoundInstance (not available here): only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A sound the client plays. */
public interface SoundInstance {

    /** getLocation: the sound's id. */
    ResourceLocation location();

    /** getSource */
    SoundSource source();

    /** getVolume */
    float volume();

    /** getPitch */
    float pitch();
}
