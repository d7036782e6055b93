// Stand-in for Forge 47 (Minecraft 1.20.1)'s ClientPlayerNetworkEvent (not available here): only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

/** The client's connection to a server, seen from the local player. */
public class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
    private final LocalPlayer player;

    public ClientPlayerNetworkEvent(LocalPlayer player) {
        this.player = player;
    }

    /** The local player (may be null when logging out before one existed). */
    public LocalPlayer getPlayer() {
        return player;
    }

    /** Posted when the local player has logged in to a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) {
            super(player);
        }
    }

    /** Posted when the client leaves the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) {
            super(player);
        }
    }
}
