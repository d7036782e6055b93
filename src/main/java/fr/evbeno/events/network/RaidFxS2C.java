/*
 * Carries one raid screen or camera effect per packet: a kind, a color, three integer slots a, b
 * and c, a strength, a look vector and a list of points. The public constructor replaces a null
 * look or null points with the zero vector or an empty list, so encode never sees null. Both
 * encode and the buffer constructor cap the point count at MAX_POINTS.
 */
package fr.evbeno.events.network;

import fr.evbeno.events.EvbenoEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Screen and camera effects of a raid on the clients: camera, fade,
 * shake, tint, vignette, and {@code CLEAR} to end them.
 */
public class RaidFxS2C implements S2CPacket {

    public static final ResourceLocation CHANNEL = EvbenoEvents.rl("raid_fx");

    public enum Kind {
        CAMERA,
        FADE,
        SHAKE,
        TINT,
        VIGNETTE,
        CLEAR
    }

    public final Kind kind;
    public final int color;
    /**
     * These are written as VarInts in the order a, b, c.
     */
    public final int a, b, c;
    public final float strength;

    /** Never null; defaults to the zero vector. */
    public final Vec3 look;
    /** Never null; at most {@link #MAX_POINTS} are sent. */
    public final List<Vec3> points;

    public RaidFxS2C(Kind kind, int color, int a, int b, int c, float strength, Vec3 look, List<Vec3> points) {
        this.kind = kind;
        this.color = color;
        this.a = a;
        this.b = b;
        this.c = c;
        this.strength = strength;
        this.look = look == null ? Vec3.f_82478_ : look;
        // The list is stored as passed, so encode writes the points it holds at send time.
        this.points = points == null ? List.of() : points;
    }

    public static final int MAX_POINTS = 64;

    public RaidFxS2C(FriendlyByteBuf buf) {
        this.kind = buf.m_130066_(Kind.class);
        this.color = buf.readInt();
        this.a = buf.m_130242_();
        this.b = buf.m_130242_();
        this.c = buf.m_130242_();
        this.strength = buf.readFloat();
        this.look = readVec(buf);
        // The count is clamped before the ArrayList is allocated, so a large count on the wire
        // can't size the list beyond MAX_POINTS.
        int count = Math.min(buf.m_130242_(), MAX_POINTS);
        List<Vec3> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) read.add(readVec(buf));
        this.points = read;
    }

    @Override
    public ResourceLocation channel() {
        return CHANNEL;
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(kind);
        buf.writeInt(color);
        buf.m_130130_(a);
        buf.m_130130_(b);
        buf.m_130130_(c);
        buf.writeFloat(strength);
        writeVec(buf, look);
        // Example: with 100 points, encode writes a count of 64 and then only the first 64 points,
        // so the count matches what follows it.
        int count = Math.min(points.size(), MAX_POINTS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) writeVec(buf, points.get(i));
    }

    /**
     * Reads three doubles per vector, 24 bytes, in the same order that writeVec writes them.
     */
    private static Vec3 readVec(FriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    private static void writeVec(FriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.f_82479_); buf.writeDouble(v.f_82480_); buf.writeDouble(v.f_82481_);
    }
}
