// Stand-in for Minecraft 1.20.1's ClientboundLevelParticlesPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/** Particles for the client to draw around a point (not drawn here: only the point is kept, for range checks). */
public class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    private final double x, y, z;

    public <T extends ParticleOptions> ClientboundLevelParticlesPacket(T particle, boolean overrideLimiter,
            double x, double y, double z, float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_132314_() { return x; }

    public double m_132315_() { return y; }

    public double m_132316_() { return z; }
}
