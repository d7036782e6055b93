package fr.evbeno.events.dungeon.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Musique du donjon : rejoue en boucle le morceau imposé par le serveur.
 */
public final class DungeonMusic {

    private static String track = "";
    private static SoundInstance playing;
    /**
     * This counts ticks while the track is not playing. A replay starts on the 41st tick, because
     * of the post-increment below.
     */
    private static int wait;

    private DungeonMusic() {
    }

    public static void set(String id) {
        // Repeated packets with the same id do not restart the track. An empty id acts as a stop,
        // since tick returns early on an empty track.
        if (id.equals(track)) {
            return;
        }
        stopSound();
        track = id;
        wait = 0;
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (track.isEmpty()) {
            return;
        }
        // Without a world, the track is dropped so it does not resume on the next world.
        if (mc.f_91073_ == null) {
            stop();
            return;
        }
        // Coupe la musique d'ambiance vanilla tant qu'un morceau du donjon est actif.
        mc.m_91397_().m_120186_();
        if (playing != null && mc.m_91106_().m_120403_(playing)) {
            return; // déjà en lecture
        }
        // Calls with wait 0 to 39 return, so there is a gap of about 40 ticks between plays.
        if (wait++ < 40) {
            return; // court délai avant de relancer le morceau
        }
        wait = 0;
        // wait is already reset, so a null id is retried every 40 ticks.
        ResourceLocation rl = ResourceLocation.m_135820_(track);
        if (rl == null) {
            return;
        }
        SoundEvent ev = BuiltInRegistries.f_256894_.m_7745_(rl);
        if (ev == null) {
            ev = SoundEvent.m_262824_(rl); // son hors-registre : instancié à la volée
        }
        playing = SimpleSoundInstance.m_119745_(ev);
        mc.m_91106_().m_120367_(playing);
    }

    public static void stop() {
        stopSound();
        track = "";
    }

    private static void stopSound() {
        if (playing != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(playing);
        }
        playing = null;
    }
}
