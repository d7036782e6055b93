package fr.evbeno.events.platform;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Fabric API's {@code PacketSender}: the handle handed to a channel receiver for sending a
 * packet on a channel.
 */
@FunctionalInterface
public interface PacketSender {
    /**
     * Implemented by ClientPlayNetworking.send and by ForgeBridge's per-player server lambda.
     */
    void sendPacket(ResourceLocation channel, FriendlyByteBuf buf);
}
