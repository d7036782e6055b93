// Stand-in for Minecraft 1.20.1's ClientboundLevelParticlesPacket (not available here): only the members this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/** Particles for the client to draw around a point: the client makes them from the type, spread and count. */
public class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    private final ParticleOptions particle;
    private final double x, y, z;
    private final float xDist, yDist, zDist, maxSpeed;
    private final int count;

    public <T extends ParticleOptions> ClientboundLevelParticlesPacket(T particle, boolean overrideLimiter,
            double x, double y, double z, float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.particle = particle;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.yDist = yDist;
        this.zDist = zDist;
        this.maxSpeed = maxSpeed;
        this.count = count;
    }

    public double m_132314_() { return x; }

    public double m_132315_() { return y; }

    public double m_132316_() { return z; }

    /** Stand-in internals, for the client: the type, spread per axis, speed and count. */
    public ParticleOptions particle() { return particle; }

    public float[] spread() { return new float[] {xDist, yDist, zDist}; }

    public float maxSpeed() { return maxSpeed; }

    public int count() { return count; }
}
