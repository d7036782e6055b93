// Stand-in for Minecraft 1.20.1's Particle (not available here): only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * A client particle: position, motion, colour, age. Ticking moves it by its motion (no
 * collisions), applies gravity and friction and removes it at the end of its life.
 */
public abstract class Particle {

    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_;
    protected float f_107204_;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        setPos(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
        // Lives 4 to 39 ticks unless the subclass says otherwise.
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        this(level, x, y, z);
        // A small random spread around the given motion.
        this.f_107215_ = dx + (f_107223_.m_188500_() * 2.0 - 1.0) * 0.4;
        this.f_107216_ = dy + (f_107223_.m_188500_() * 2.0 - 1.0) * 0.4;
        this.f_107217_ = dz + (f_107223_.m_188500_() * 2.0 - 1.0) * 0.4;
        double speed = (f_107223_.m_188500_() + f_107223_.m_188500_() + 1.0) * 0.15;
        double length = Math.sqrt(f_107215_ * f_107215_ + f_107216_ * f_107216_ + f_107217_ * f_107217_);
        if (length > 0) {
            this.f_107215_ = f_107215_ / length * speed * 0.4;
            this.f_107216_ = f_107216_ / length * speed * 0.4 + 0.1;
            this.f_107217_ = f_107217_ / length * speed * 0.4;
        }
    }

    /** setPos */
    public void setPos(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
    }

    /** tick */
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            remove();
            return;
        }
        f_107216_ -= 0.04 * f_107226_;
        move(f_107215_, f_107216_, f_107217_);
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        // Vanilla's move also collides with blocks and sets an on-ground flag, which then cuts
        // horizontal motion by 0.7 each tick; nothing here ever lands, so only friction slows a
        // particle.
        f_107217_ *= f_172258_;
    }

    /** move (no collisions here) */
    public void move(double dx, double dy, double dz) {
        setPos(f_107212_ + dx, f_107213_ + dy, f_107214_ + dz);
    }

    /** render */
    public abstract void m_5744_(VertexConsumer consumer, Camera camera, float partialTick);

    /** getRenderType */
    public abstract ParticleRenderType m_7556_();

    /** getLightColor */
    protected int m_6355_(float partialTick) {
        // The light is fixed at full brightness in this stub, unlike vanilla, which reads the
        // level's light at the particle's block.
        return 0xF000F0;
    }

    /** setColor */
    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    /** remove */
    public void remove() {
        this.f_107220_ = true;
    }

    /** isAlive */
    public boolean isAlive() {
        return !f_107220_;
    }
}
