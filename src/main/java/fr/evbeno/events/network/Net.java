/*
 * Runs a handshake when a player joins and sends server-to-client packets. On join each player
 * gets a deadline, the current server tick plus HANDSHAKE_TIMEOUT_TICKS, stored in PENDING. A
 * handshake reply or a disconnect removes that entry, and a sweep at the end of each tick
 * disconnects anyone whose deadline has passed. The send helpers encode a packet into a new buffer
 * for each recipient and send it on the packet's own channel.
 */
package fr.evbeno.events.network;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.PacketByteBufs;
import fr.evbeno.events.platform.PlayerLookup;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerPlayNetworking;
import fr.evbeno.events.platform.ServerTickEvents;
import fr.evbeno.events.text.ChatLine;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The mod's network layer.
 *
 * <p><b>Handshake</b>: the client announces the protocol it speaks. A
 * client that stays silent for {@link #HANDSHAKE_TIMEOUT_TICKS} or
 * answers with another protocol is disconnected with a plain message.
 */
public final class Net {

    private Net() {}

    /** Wire protocol version. Client and server must agree exactly. */
    public static final String PROTOCOL = "1";

    public static final ResourceLocation HANDSHAKE = EvbenoEvents.rl("handshake");

    /**
     * The longest protocol string the handshake reader accepts.
     */
    public static final int PROTOCOL_MAX_LENGTH = 32;

    private static final Component REFUSED = ChatLine.line("This server needs ", "Evbeno Events", " on the client (protocol ", PROTOCOL, ").");

    /** A minute. */
    public static final int HANDSHAKE_TIMEOUT_TICKS = 1200;

    /**
     * Maps a player UUID to the server tick at which that player is disconnected if no handshake
     * arrives. Entries are removed by the disconnect handler, the handshake task and the tick
     * sweep.
     */
    private static final Map<UUID, Integer> PENDING = new ConcurrentHashMap<>();

    public static void register() {
        // Example: a player who joins at tick 5000 gets a deadline of 6200, and the sweep at tick
        // 6200 disconnects them if no handshake has arrived.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                PENDING.put(handler.f_9743_.m_20148_(), server.m_129921_() + HANDSHAKE_TIMEOUT_TICKS)
        );
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PENDING.remove(handler.f_9743_.m_20148_())
        );

        ServerPlayNetworking.registerGlobalReceiver(HANDSHAKE, (server, player, handler, buf, responseSender) -> {
            // Only the decoded string is captured by the task below, so the string is read before
            // the work is handed to the server thread.
            String protocol = buf.m_130136_(PROTOCOL_MAX_LENGTH);
            server.execute(() -> {
                // The entry is removed even when the protocol doesn't match, so the sweep doesn't
                // disconnect the same player a second time.
                PENDING.remove(player.m_20148_());
                if (!PROTOCOL.equals(protocol)) {
                    player.f_8906_.m_9942_(REFUSED);
                }
            });
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Returns early, without reading the tick or the map, when no handshake is pending.
            if (PENDING.isEmpty()) return;
            int now = server.m_129921_();
            PENDING.entrySet().removeIf(entry -> {
                // Entries whose deadline hasn't arrived are kept. Entries that are due are removed
                // whether or not the player is still online.
                if (now < entry.getValue()) return false;
                // The lookup can return null if the player has already left, and then only the
                // entry is dropped.
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) player.f_8906_.m_9942_(REFUSED);
                return true;
            });
        });
    }

    /** Sends a packet to one client. */
    public static void toClient(ServerPlayer player, S2CPacket msg) {
        ServerPlayNetworking.send(player, msg.channel(), write(msg));
    }

    /** Everyone who can see {@code source}, and {@code source} itself. */
    public static void toTrackingAndSelf(ServerPlayer source, S2CPacket msg) {
        // The source gets the packet first and is skipped in the tracking loop, so it never
        // receives the packet twice.
        toClient(source, msg);
        for (ServerPlayer observer : PlayerLookup.tracking(source)) {
            if (observer != source) toClient(observer, msg);
        }
    }

    /** Every client on the server. */
    public static void toAll(MinecraftServer server, S2CPacket msg) {
        for (ServerPlayer player : PlayerLookup.all(server)) toClient(player, msg);
    }

    /**
     * A new buffer is made on each call, so toTrackingAndSelf and toAll encode the packet once for
     * each recipient.
     */
    private static FriendlyByteBuf write(S2CPacket msg) {
        FriendlyByteBuf buf = PacketByteBufs.create();
        msg.encode(buf);
        return buf;
    }
}
