// Stand-in for Minecraft 1.20.1's ServerboundCustomPayloadPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** A mod's own data on a channel, from a client to the server. */
public class ServerboundCustomPayloadPacket implements Packet<ServerGamePacketListenerImpl> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ServerboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) {
        this.identifier = identifier;
        this.data = data;
    }

    public ResourceLocation m_133343_() { return identifier; }

    /** A copy of the data (readable from its start), as the server would get it. */
    public FriendlyByteBuf m_133344_() { return new FriendlyByteBuf(data.copy()); }
}
