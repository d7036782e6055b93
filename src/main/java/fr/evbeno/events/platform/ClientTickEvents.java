/*
 * Holds the two client tick events, which ClientBridge fires at the start and end of every client
 * tick with the client.
 */
package fr.evbeno.events.platform;

import net.minecraft.client.Minecraft;

/** Fabric API {@code ClientTickEvents}. */
public final class ClientTickEvents {

    @FunctionalInterface
    public interface ClientTick {
        void onTick(Minecraft client);
    }

    public static final Event<ClientTick> START_CLIENT_TICK = new Event<>();
    public static final Event<ClientTick> END_CLIENT_TICK = new Event<>();

    private ClientTickEvents() {}
}
