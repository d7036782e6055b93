/*
 * Wires up the client side: cinematic and music packets are decoded and handed to the client
 * thread, each client tick advances the cinematic player and then the music, the HUD callback
 * draws the cinematic overlay, and disconnecting clears both.
 */
package fr.evbeno.events.dungeon.client;

import fr.evbeno.events.dungeon.Ambience;
import fr.evbeno.events.dungeon.cinematic.Cinematic;
import fr.evbeno.events.dungeon.cinematic.Cinematics;
import fr.evbeno.events.platform.ClientPlayConnectionEvents;
import fr.evbeno.events.platform.ClientPlayNetworking;
import fr.evbeno.events.platform.ClientTickEvents;
import fr.evbeno.events.platform.HudRenderCallback;

/** Enregistrement côté client : cinématiques, musique, tick et HUD. */
public final class DungeonsClient {

    private DungeonsClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(Cinematics.CHANNEL, (client, handler, buf, sender) -> {
            Cinematic c = Cinematic.read(buf);
            // The buffer is decoded on the receiving thread, but start is deferred through
            // client.execute, so the shared static state is set where tick and HUD code read it.
            client.execute(() -> DungeonCinematicPlayer.start(c));
        });
        ClientPlayNetworking.registerGlobalReceiver(Ambience.MUSIC, (client, handler, buf, sender) -> {
            String track = buf.m_130277_();
            client.execute(() -> DungeonMusic.set(track));
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            DungeonCinematicPlayer.tick();
            DungeonMusic.tick();
        });
        HudRenderCallback.EVENT.register((g, partial) -> DungeonCinematicPlayer.renderHud(g, partial));
        // Clears both so that no cinematic or track carries over into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            DungeonCinematicPlayer.stop();
            DungeonMusic.stop();
        });
    }
}
