/*
 * Bridges server-side custom payloads: registerGlobalReceiver hands a per-player callback to
 * Channels and adapts it to a PlayChannelHandler, and send writes a ClientboundCustomPayloadPacket
 * to the player's connection.
 */
package fr.evbeno.events.platform;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Server-side custom payload networking on play channels.
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static boolean registerGlobalReceiver(ResourceLocation id, PlayChannelHandler handler) {
        // Each incoming buffer is expanded into the handler arguments taken from the sending
        // player, and the reply sender is bound to that same player, so responses go back only to
        // the sending client.
        Channels.onServer(id, (player, buf) -> handler.receive(player.f_8924_, player,
                player.f_8906_, buf, (channel, out) -> send(player, channel, out)));
        // The result is true on every call.
        return true;
    }

    public static void send(ServerPlayer player, ResourceLocation channel, FriendlyByteBuf buf) {
        player.f_8906_.m_9829_(new ClientboundCustomPayloadPacket(channel, buf));
    }

    public static boolean canSend(ServerPlayer player, ResourceLocation channel) {
        return player.f_8906_ != null; // the channel is not checked, any connected player counts
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, ServerPlayer player, ServerGamePacketListenerImpl handler,
                FriendlyByteBuf buf, PacketSender responseSender);
    }
}
