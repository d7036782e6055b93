// Stand-in for Minecraft 1.20.1's ClientboundBundlePacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

/** Several client-bound packets handled together. */
public class ClientboundBundlePacket implements Packet<ClientGamePacketListener> {
    private final List<Packet<ClientGamePacketListener>> packets = new ArrayList<>();

    public ClientboundBundlePacket(Iterable<Packet<ClientGamePacketListener>> packets) {
        for (Packet<ClientGamePacketListener> p : packets) this.packets.add(p);
    }

    /** The packets, in order. */
    public Iterable<Packet<ClientGamePacketListener>> m_264216_() { return packets; }
}
