// Stand-in for Minecraft 1.20.1's ClientPacketListener (not available here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.util.RandomSource;

/**
 * The client's connection to the server. Packets sent go to the sink the host gave (the server
 * runs in the same JVM).
 */
public class ClientPacketListener {

    private final Consumer<Packet<?>> toServer;
    private ClientLevel level;
    private final RandomSource random = RandomSource.m_216327_();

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

    /**
     * Particles the server sent: a count of 0 makes one moving by spread times speed; otherwise
     * count particles, each spread around the point and moving at random up to the speed.
     */
    public void handleParticles(ClientboundLevelParticlesPacket packet) {
        if (level == null) return;
        float[] spread = packet.spread();
        float speed = packet.maxSpeed();
        if (packet.count() == 0) {
            level.m_7106_(packet.particle(), packet.m_132314_(), packet.m_132315_(), packet.m_132316_(),
                    spread[0] * speed, spread[1] * speed, spread[2] * speed);
            return;
        }
        for (int i = 0; i < packet.count(); i++) {
            level.m_7106_(packet.particle(),
                    packet.m_132314_() + random.m_188583_() * spread[0],
                    packet.m_132315_() + random.m_188583_() * spread[1],
                    packet.m_132316_() + random.m_188583_() * spread[2],
                    random.m_188583_() * speed, random.m_188583_() * speed, random.m_188583_() * speed);
        }
    }
}
