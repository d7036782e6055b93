// Stand-in for Minecraft 1.20.1's SoundSource (not available here): only the members this mod calls.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
