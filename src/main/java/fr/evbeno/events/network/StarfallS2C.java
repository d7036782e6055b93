package fr.evbeno.events.network;

import fr.evbeno.events.EvbenoEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Starfall effects: the state of the event, and single falling stars
 * landing.
 */
public class StarfallS2C implements S2CPacket {

    public static final ResourceLocation CHANNEL = EvbenoEvents.rl("starfall");

    public enum Kind {
        /** The event's state, with its radiant point. */
        STATE,
        /** One star falling from {@code from} to {@code to}. */
        LAND
    }

    public final Kind kind;
    public final int ticks;
    /** {@code LAND}: unused. */
    public final float intensity;
    /** {@code STATE}: unused. */
    public final boolean golden;
    /** {@code STATE}: the radiant point. {@code LAND}: the start. */
    public final Vec3 from;
    /** {@code LAND}: the strike point. Unused otherwise. */
    public final Vec3 to;

    /**
     * Private, so the factories fill the fields a kind does not use: state sets golden false and
     * to Vec3.f_82478_, land sets intensity 0.
     */
    private StarfallS2C(Kind kind, int ticks, float intensity, boolean golden, Vec3 from, Vec3 to) {
        this.kind = kind;
        this.ticks = ticks;
        this.intensity = intensity;
        this.golden = golden;
        this.from = from;
        this.to = to;
    }

    /**
     * The radiant point goes in from, which LAND uses as the start.
     */
    public static StarfallS2C state(int ticks, float intensity, Vec3 radiant) {
        return new StarfallS2C(Kind.STATE, ticks, intensity, false, radiant, Vec3.f_82478_);
    }

    public static StarfallS2C land(Vec3 from, Vec3 to, int ticks, boolean golden) {
        return new StarfallS2C(Kind.LAND, ticks, 0f, golden, from, to);
    }

    /**
     * Every field is read whatever the kind, in encode's order: kind, ticks, intensity, golden,
     * from, to. Unused fields arrive as the factories' placeholders.
     */
    public StarfallS2C(FriendlyByteBuf buf) {
        this.kind = buf.m_130066_(Kind.class);
        this.ticks = buf.m_130242_();
        this.intensity = buf.readFloat();
        this.golden = buf.readBoolean();
        this.from = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.to = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public ResourceLocation channel() {
        return CHANNEL;
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        // The layout is the same for both kinds, so adding a field means changing both this method
        // and the buffer constructor.
        buf.m_130068_(kind);
        buf.m_130130_(ticks);
        buf.writeFloat(intensity);
        buf.writeBoolean(golden);
        buf.writeDouble(from.f_82479_); buf.writeDouble(from.f_82480_); buf.writeDouble(from.f_82481_);
        buf.writeDouble(to.f_82479_); buf.writeDouble(to.f_82480_); buf.writeDouble(to.f_82481_);
    }

}
