/*
 * Carries a morph, unmorph or deny effect: the shooter's entity id, a target point and two colors,
 * in a fixed layout. The buffer constructor reads it back in the same order that encode writes it.
 */
package fr.evbeno.events.network;

import fr.evbeno.events.EvbenoEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Morph effects: a beam from the shooter, identified by entity id, to a
 * target position, in two colors.
 */
public class MorphFxS2C implements S2CPacket {

    public static final ResourceLocation CHANNEL = EvbenoEvents.rl("morph_fx");

    public enum Kind {
        MORPH,
        UNMORPH,
        DENY
    }

    public final Kind kind;
    /**
     * The shooter is identified by an entity id, not a UUID. It is written with m_130130_ and read
     * with m_130242_.
     */
    public final int shooter;
    public final Vec3 target;
    public final int primary;
    public final int secondary;

    public MorphFxS2C(Kind kind, int shooter, Vec3 target, int primary, int secondary) {
        this.kind = kind;
        this.shooter = shooter;
        this.target = target;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The field order here must match encode exactly: kind, shooter, three target doubles,
     * primary, secondary.
     */
    public MorphFxS2C(FriendlyByteBuf buf) {
        this.kind = buf.m_130066_(Kind.class);
        this.shooter = buf.m_130242_();
        this.target = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.primary = buf.readInt();
        this.secondary = buf.readInt();
    }

    @Override
    public ResourceLocation channel() {
        return CHANNEL;
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(kind);
        buf.m_130130_(shooter);
        buf.writeDouble(target.f_82479_); buf.writeDouble(target.f_82480_); buf.writeDouble(target.f_82481_);
        buf.writeInt(primary);
        buf.writeInt(secondary);
    }
}
