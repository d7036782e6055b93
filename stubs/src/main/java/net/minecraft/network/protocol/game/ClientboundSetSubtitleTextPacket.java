// Stand-in for Minecraft 1.20.1's ClientboundSetSubtitleTextPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** Sets the subtitle shown under the next title on the client. */
public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }

    public Component m_179385_() { return text; }
}
