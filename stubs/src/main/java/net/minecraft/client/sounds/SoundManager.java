// Stand-in for Minecraft 1.20.1's SoundManager (not available here): only the members this mod calls.
package net.minecraft.client.sounds;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Plays sounds: each one is printed as {@code [client] sound: <id>}. No audio, so a sound stays
 * active until it is stopped.
 */
public class SoundManager {

    private final Set<SoundInstance> active = new LinkedHashSet<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        System.out.println("[client] sound: " + sound.location());
        active.add(sound);
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return active.contains(sound);
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        active.remove(sound);
    }

    /** stop all */
    public void stopAll() {
        active.clear();
    }
}
