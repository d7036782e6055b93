/*
 * Client side of the networking bridge, built on Channels. registerGlobalReceiver wraps a handler
 * as a Channels client handler. Each delivered payload is given the client, its current
 * connection, and send as the reply sender. send wraps a buffer in a serverbound custom payload
 * packet and sends it over the current connection.
 */
package fr.evbeno.events.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;

/** Fabric API {@code ClientPlayNetworking}. */
public final class ClientPlayNetworking {

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(Minecraft client, ClientPacketListener packetListener,
                     FriendlyByteBuf buf, PacketSender sender);
    }

    private ClientPlayNetworking() {}

    public static boolean registerGlobalReceiver(ResourceLocation id, PlayChannelHandler handler) {
        Channels.onClient(id, buf -> {
            Minecraft client = Minecraft.m_91087_();
            // The connection is read when each packet arrives, not when the receiver is
            // registered.
            handler.receive(client, client.m_91403_(), buf, ClientPlayNetworking::send);
        });
        // Always returns true, even when this replaces an earlier handler for the same id.
        return true;
    }

    /** Sends a custom payload to the server. */
    public static void send(ResourceLocation channel, FriendlyByteBuf buf) {
        // No connection outside a world; the packet is dropped then.
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection != null) {
            connection.m_104955_(new ServerboundCustomPayloadPacket(channel, buf));
        }
    }
}
