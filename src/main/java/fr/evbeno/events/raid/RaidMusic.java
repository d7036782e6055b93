/*
 * Keeps one background track going per player across raid ticks. tick is driven with a rising
 * raidTicks; the playing map, keyed by player UUID, remembers the Settings track index that was
 * started and the tick at which that track plus the gap ends, and the next track is picked only
 * once that tick is reached. stop removes one player's entry and stops that exact sound, while
 * clear forgets every entry without sending any packet.
 */
package fr.evbeno.events.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Per-player raid background music loop, played as sound packets attached to the player. */
final class RaidMusic {
    public static final class Track {
        /** Sound event id, e.g. minecraft:music_disc.pigstep. */
        public String sound;
        /** Track length in seconds, used to schedule the next track. */
        public double seconds;

        Track() {
        }

        Track(String sound, double seconds) {
            this.sound = sound;
            this.seconds = seconds;
        }
    }

    public static final class Settings {
        public float volume = 0.25f;
        public int gapSeconds = 3;
        public List<Track> tracks = new ArrayList<>();

        /** Default raid background music. */
        static Settings raid() {
            Settings s = new Settings();
            s.tracks.add(new Track("botania:music.gaia2", 226.2));
            s.tracks.add(new Track("minecraft:music_disc.pigstep", 149.0));
            s.tracks.add(new Track("botania:music.gaia1", 202));
            return s;
        }

        /** Defense phase background music: same idea, different disc order. */
        static Settings defense() {
            Settings s = new Settings();
            s.tracks.add(new Track("botania:music.gaia1", 202));
            s.tracks.add(new Track("minecraft:music_disc.otherside", 195.0));
            s.tracks.add(new Track("botania:music.gaia2", 226.2));
            return s;
        }
    }

    /**
     * endsAt uses the same raid-tick count that is passed to tick.
     */
    private record Playing(ResourceLocation sound, int index, int endsAt) {
    }

    private static final Map<UUID, Playing> playing = new HashMap<>();

    private RaidMusic() {
    }

    static void tick(ServerPlayer p, Settings settings, int raidTicks) {
        if (settings == null || settings.tracks == null || settings.tracks.isEmpty() || settings.volume <= 0f) return;
        // Stop everything on the music channel every 100 ticks.
        if (raidTicks % 100 == 0) p.f_8906_.m_9829_(new ClientboundStopSoundPacket(null, SoundSource.MUSIC));
        Playing pl = playing.get(p.m_20148_());
        // While the current track and its gap are still running, nothing more is done.
        if (pl != null && raidTicks < pl.endsAt) return;
        int n = settings.tracks.size();
        // A player's first track is chosen at random; later ones follow the previous index and
        // wrap, so with three tracks index 2 is followed by 0.
        int start = pl == null ? p.m_217043_().m_188503_(n) : (pl.index + 1) % n;
        for (int t = 0; t < n; t++) {
            int idx = (start + t) % n;
            Track tr = settings.tracks.get(idx);
            ResourceLocation id = tr != null && tr.sound != null ? ResourceLocation.m_135820_(tr.sound) : null;
            // Entries with no sound, an id that comes back null, or a length of zero or less are
            // skipped; if every entry is skipped nothing is stored, so the same search runs again
            // next tick.
            if (id == null || tr.seconds <= 0) continue;
            // Tracks play on RECORDS, so stopping MUSIC here and every 100 ticks silences other
            // music without cutting off the raid track.
            if (pl == null) p.f_8906_.m_9829_(new ClientboundStopSoundPacket(null, SoundSource.MUSIC));
            p.f_8906_.m_9829_(new ClientboundSoundEntityPacket(
                    Holder.m_205709_(SoundEvent.m_262824_(id)), SoundSource.RECORDS,
                    p, Math.min(1f, settings.volume), 1.0f, p.m_217043_().m_188505_()));
            // Length in ticks is the track rounded up plus the gap; 226.2 seconds with the default
            // 3-second gap gives 4524 + 60 = 4584 ticks, and a negative gap counts as zero.
            int length = (int) Math.ceil(tr.seconds * 20.0) + Math.max(0, settings.gapSeconds) * 20;
            playing.put(p.m_20148_(), new Playing(id, idx, raidTicks + length));
            return;
        }
    }

    static void stop(ServerPlayer p) {
        Playing pl = playing.remove(p.m_20148_());
        // Only the recorded sound is stopped, on RECORDS; a player with no entry gets no packet.
        if (pl != null) p.f_8906_.m_9829_(new ClientboundStopSoundPacket(pl.sound, SoundSource.RECORDS));
    }

    static void clear() {
        playing.clear();
    }
}
