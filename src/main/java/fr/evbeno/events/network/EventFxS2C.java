/*
 * Describes one client effect: a kind, a duration in ticks, a color, a size and two points, built
 * through the fireball, beacon and bloodMoon factories. Every kind writes the same fixed layout,
 * and the fields a kind doesn't use are filled with zero or the zero vector. This lets the buffer
 * constructor read them without branching on kind.
 */
package fr.evbeno.events.network;

import fr.evbeno.events.EvbenoEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side effects for world events: a fireball, a beacon, or the
 * Blood Moon.
 */
public class EventFxS2C implements S2CPacket {

    public static final ResourceLocation CHANNEL = EvbenoEvents.rl("event_fx");

    public enum Kind {
        FIREBALL,
        BEACON,
        BLOOD_MOON
    }

    public final Kind kind;
    public final int ticks;
    public final int color;
    public final float size;
    /** Fireball: where it starts. Unused otherwise. */
    public final Vec3 from;
    /** Fireball: where it goes; beacon: its position. */
    public final Vec3 to;

    /**
     * Private, so callers must go through a factory, and the factory sets the fields each kind
     * leaves unused.
     */
    private EventFxS2C(Kind kind, int ticks, int color, float size, Vec3 from, Vec3 to) {
        this.kind = kind;
        this.ticks = ticks;
        this.color = color;
        this.size = size;
        this.from = from;
        this.to = to;
    }

    public static EventFxS2C fireball(Vec3 from, Vec3 to, int ticks, int color, float size) {
        return new EventFxS2C(Kind.FIREBALL, ticks, color, size, from, to);
    }

    public static EventFxS2C beacon(Vec3 at, int ticks, int color, float size) {
        // A beacon stores its position in to and leaves from at the zero vector.
        return new EventFxS2C(Kind.BEACON, ticks, color, size, Vec3.f_82478_, at);
    }

    public static EventFxS2C bloodMoon(int ticks) {
        // The Blood Moon carries only its duration. Color, size and both points are zeroed.
        return new EventFxS2C(Kind.BLOOD_MOON, ticks, 0, 0f, Vec3.f_82478_, Vec3.f_82478_);
    }

    /**
     * Reads the kind first, then each field in exactly the order encode writes them. A change on
     * either side must be mirrored on the other.
     */
    public EventFxS2C(FriendlyByteBuf buf) {
        this.kind = buf.m_130066_(Kind.class);
        this.ticks = buf.m_130242_();
        this.color = buf.readInt();
        this.size = buf.readFloat();
        this.from = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.to = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public ResourceLocation channel() {
        return CHANNEL;
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(kind);
        // ticks is written with m_130130_ and read back with m_130242_. color and size are written
        // at a fixed width.
        buf.m_130130_(ticks);
        buf.writeInt(color);
        buf.writeFloat(size);
        buf.writeDouble(from.f_82479_); buf.writeDouble(from.f_82480_); buf.writeDouble(from.f_82481_);
        buf.writeDouble(to.f_82479_); buf.writeDouble(to.f_82480_); buf.writeDouble(to.f_82481_);
    }
}
