/*
 * Keeps one Forge event channel per id and routes each incoming custom payload to the handler
 * registered for that id and direction. onServer and onClient store a handler and then call
 * channel, which creates the id's channel once. The channel's listener calls receive, which uses
 * the server map for payloads sent by a client and the client map for payloads sent by the server.
 * All three maps are concurrent, so registration can happen while packets arrive.
 */
package fr.evbeno.events.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.event.EventNetworkChannel;

/**
 * Forge channel registry. A single channel carries either direction, and the event type
 * tells which direction arrived.
 */
public final class Channels {

    private static final String VERSION = "1";
    /**
     * Holds one channel per id. Because channel uses computeIfAbsent, registering both directions
     * for an id, or the same id twice, reuses the first channel.
     */
    private static final Map<ResourceLocation, EventNetworkChannel> CHANNELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, BiConsumer<ServerPlayer, FriendlyByteBuf>> SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Consumer<FriendlyByteBuf>> CLIENT = new ConcurrentHashMap<>();

    private Channels() {}

    public static void onServer(ResourceLocation id, BiConsumer<ServerPlayer, FriendlyByteBuf> handler) {
        // A later handler for the same id replaces the earlier one, and the existing channel is
        // left as it is.
        SERVER.put(id, handler);
        channel(id);
    }

    public static void onClient(ResourceLocation id, Consumer<FriendlyByteBuf> handler) {
        CLIENT.put(id, handler);
        channel(id);
    }

    private static void channel(ResourceLocation id) {
        CHANNELS.computeIfAbsent(id, key -> {
            // The two predicates accept every version string the peer reports, so this channel's
            // version never causes a connection to be refused.
            EventNetworkChannel channel = NetworkRegistry.newEventChannel(
                key,
                () -> VERSION,
                v -> true,
                v -> true
            );
            // The listener captures key so that receive knows which id's handlers to look up.
            channel.addListener(event -> receive(key, event));
            return channel;
        });
    }

    private static void receive(ResourceLocation id, NetworkEvent event) {
        NetworkEvent.Context context = event.getSource().get();
        FriendlyByteBuf payload = event.getPayload();
        // An event without a payload is dropped and left unmarked as handled.
        if (payload == null) {
            return;
        }

        if (event instanceof NetworkEvent.ClientCustomPayloadEvent) {
            BiConsumer<ServerPlayer, FriendlyByteBuf> handler = SERVER.get(id);
            ServerPlayer sender = context.getSender();
            // If no handler is registered, or the context has no sending player, the packet is not
            // marked handled.
            if (handler != null && sender != null) {
                handler.accept(sender, payload);
                context.setPacketHandled(true);
            }
        } else if (event instanceof NetworkEvent.ServerCustomPayloadEvent) {
            Consumer<FriendlyByteBuf> handler = CLIENT.get(id);
            if (handler != null) {
                handler.accept(payload);
                context.setPacketHandled(true);
            }
        }
    }
}
