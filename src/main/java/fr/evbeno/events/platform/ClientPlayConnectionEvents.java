/*
 * Two listener lists for the client's play connection: JOIN listeners get the packet listener, a
 * packet sender and the client once play is ready, and DISCONNECT listeners get the same without
 * the sender.
 */
package fr.evbeno.events.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** Fabric API {@code ClientPlayConnectionEvents}: the client joining or leaving a server. */
public final class ClientPlayConnectionEvents {

    public static final Event<Join> JOIN = new Event<>();
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }

    /**
     * Only static holders; never instantiated.
     */
    private ClientPlayConnectionEvents() {}
}
