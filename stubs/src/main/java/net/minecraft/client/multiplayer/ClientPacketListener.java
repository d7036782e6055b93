// Stand-in for Minecraft 1.20.1's ClientPacketListener (not available here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

/**
 * The client's connection to the server. Packets sent go to the sink the host gave (the server
 * runs in the same JVM).
 */
public class ClientPacketListener {

    private final Consumer<Packet<?>> toServer;
    private ClientLevel level;

    public ClientPacketListener(Consumer<Packet<?>> toServer) {
        this.toServer = toServer;
    }

    /** send */
    public void m_104955_(Packet<?> packet) {
        toServer.accept(packet);
    }

    /** getLevel */
    public ClientLevel level() {
        return level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }
}
