// Stand-in for Forge 47 (Minecraft 1.20.1)'s NetworkRegistry (not available here): only the members this mod calls.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.event.EventNetworkChannel;

/**
 * The custom payload channels by id. A payload for an id goes to that channel's listeners:
 * {@link #receiveOnServer} for one sent by a client, {@link #receiveOnClient} for one sent by the server.
 */
public class NetworkRegistry {
    private static final Map<ResourceLocation, EventNetworkChannel> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    /**
     * Makes the channel of an id. The version checks only matter when a remote side connects, and
     * every side here runs this same mod, so the predicates are kept by the caller, not asked.
     */
    public static EventNetworkChannel newEventChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        EventNetworkChannel channel = new EventNetworkChannel(name, networkProtocolVersion.get());
        if (CHANNELS.putIfAbsent(name, channel) != null) {
            throw new IllegalArgumentException("Network channel " + name + " already registered");
        }
        return channel;
    }

    /** A payload from {@code sender}'s client reaches the server; true when a handler took it. */
    public static boolean receiveOnServer(ResourceLocation channel, FriendlyByteBuf payload, ServerPlayer sender) {
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        return deliver(channel, new NetworkEvent.ClientCustomPayloadEvent(payload, () -> context), context);
    }

    /** A payload from the server reaches this client; true when a handler took it. */
    public static boolean receiveOnClient(ResourceLocation channel, FriendlyByteBuf payload) {
        NetworkEvent.Context context = new NetworkEvent.Context(null);
        return deliver(channel, new NetworkEvent.ServerCustomPayloadEvent(payload, () -> context), context);
    }

    private static boolean deliver(ResourceLocation id, NetworkEvent event, NetworkEvent.Context context) {
        EventNetworkChannel channel = CHANNELS.get(id);
        if (channel == null) return false;
        channel.post(event);
        return context.getPacketHandled();
    }
}
