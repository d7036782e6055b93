// Stand-in for Minecraft 1.20.1's ClientboundCustomPayloadPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/** A mod's own data on a channel, from the server to a client. */
public class ClientboundCustomPayloadPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;

    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) {
        this.identifier = identifier;
        this.data = data;
    }

    public ResourceLocation m_132042_() { return identifier; }

    /** A copy of the data (readable from its start), as the receiving side would get it. */
    public FriendlyByteBuf m_132045_() { return new FriendlyByteBuf(data.copy()); }
}
