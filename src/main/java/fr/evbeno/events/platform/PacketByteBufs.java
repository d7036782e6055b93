/*
 * Creates a FriendlyByteBuf wrapped around a new unpooled, growable heap buffer from Netty, ready
 * for writing.
 */
package fr.evbeno.events.platform;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

/** Fabric API {@code PacketByteBufs.create}. */
public final class PacketByteBufs {

    private PacketByteBufs() {}

    public static FriendlyByteBuf create() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }
}
