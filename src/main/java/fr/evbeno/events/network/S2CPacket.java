package fr.evbeno.events.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * A server-to-client message. Each implementation names its channel and
 * serializes its own fields; {@link Net} sends it on that channel.
 */
public interface S2CPacket {

    ResourceLocation channel();

    /**
     * Must write fields in exactly the order the packet's buffer constructor reads them.
     */
    void encode(FriendlyByteBuf buf);
}
