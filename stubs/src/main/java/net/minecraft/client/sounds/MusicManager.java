// Stand-in for Minecraft 1.20.1's MusicManager (not available here): only the members this mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Vanilla background music; none plays here unless started. */
public class MusicManager {

    private final SoundManager sounds;
    private SoundInstance current;

    public MusicManager(SoundManager sounds) {
        this.sounds = sounds;
    }

    /** stopPlaying */
    public void m_120186_() {
        if (current != null) sounds.m_120399_(current);
        current = null;
    }
}
