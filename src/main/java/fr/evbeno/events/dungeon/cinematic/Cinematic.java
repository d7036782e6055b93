/*
 * Holds a cinematic as plain data (timing, fades, letterbox and freeze flags, title text, and a
 * camera path of points with a yaw and pitch for each) and moves it through a network buffer. The
 * sender fills the fields and calls key for each point, then write encodes them. On the receiving
 * side, read decodes the same fields in the same order and rebuilds the path through key, so the
 * two lists stay paired.
 */
package fr.evbeno.events.dungeon.cinematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * Description d'une cinématique : chemin de caméra, textes plein écran,
 * options de lecture. Sérialisée en paquet, jouée entièrement côté client.
 */
public final class Cinematic {

    /**
     * Length in ticks: the client player ends the cinematic once its tick counter reaches this
     * value, and fadeIn and fadeOut count ticks within it.
     */
    public int duration = 60;
    public int fadeIn = 0;
    public int fadeOut = 0;
    public boolean letterbox = true;
    public boolean returnToPlayer = true;
    public boolean freeze = true;

    public String title = "";
    public String subtitle = "";
    public int titleColor = 0xFFFFFF;

    /** Point que la caméra regarde pendant tout le chemin, ou null (angles par point). */
    public Vec3 lookAt = null;
    /** Points de passage du chemin (caméra en Catmull-Rom à travers les points). */
    public final List<Vec3> keys = new ArrayList<>();
    /** yaw/pitch par point, utilisés quand lookAt == null. */
    public final List<float[]> angles = new ArrayList<>();

    /**
     * Adds to keys and angles together so that index i matches in both lists; write reads
     * angles.get(i) for each key and would fail if the sizes differed.
     */
    public Cinematic key(Vec3 pos, float yaw, float pitch) {
        keys.add(pos);
        angles.add(new float[]{yaw, pitch});
        return this;
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(duration);
        buf.m_130130_(fadeIn);
        buf.m_130130_(fadeOut);
        buf.writeBoolean(letterbox);
        buf.writeBoolean(returnToPlayer);
        buf.writeBoolean(freeze);
        buf.m_130070_(title);
        buf.m_130070_(subtitle);
        buf.writeInt(titleColor);
        // A presence flag comes before the optional lookAt, so read knows whether three doubles
        // follow.
        buf.writeBoolean(lookAt != null);
        if (lookAt != null) {
            buf.writeDouble(lookAt.f_82479_);
            buf.writeDouble(lookAt.f_82480_);
            buf.writeDouble(lookAt.f_82481_);
        }
        // The point count comes first, then x, y, z, yaw and pitch for each point; read must
        // consume them in exactly this order.
        buf.m_130130_(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            Vec3 k = keys.get(i);
            buf.writeDouble(k.f_82479_);
            buf.writeDouble(k.f_82480_);
            buf.writeDouble(k.f_82481_);
            buf.writeFloat(angles.get(i)[0]);
            buf.writeFloat(angles.get(i)[1]);
        }
    }

    public static Cinematic read(FriendlyByteBuf buf) {
        Cinematic c = new Cinematic();
        c.duration = buf.m_130242_();
        c.fadeIn = buf.m_130242_();
        c.fadeOut = buf.m_130242_();
        c.letterbox = buf.readBoolean();
        c.returnToPlayer = buf.readBoolean();
        c.freeze = buf.readBoolean();
        c.title = buf.m_130277_();
        c.subtitle = buf.m_130277_();
        c.titleColor = buf.readInt();
        if (buf.readBoolean()) {
            c.lookAt = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++) {
            c.key(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    buf.readFloat(), buf.readFloat());
        }
        return c;
    }
}
