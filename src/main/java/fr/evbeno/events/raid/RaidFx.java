/*
 * Sends raid visual and audio effects. Screen effects (camera, fade, shake, tint, vignette, clear)
 * go to one player as RaidFxS2C messages, and only to clients that can receive that channel.
 * Long-range particles are not sent at once. far appends packets to a per-level queue in QUEUED,
 * and flush later thins them, filters them by distance for each player of that level, sends them
 * and empties the queue, so anything queued after a flush waits for the next one. The other
 * helpers build point paths, send nearby particles directly, and spawn lightning and firework
 * entities.
 */
package fr.evbeno.events.raid;

import fr.evbeno.events.network.Net;
import fr.evbeno.events.network.RaidFxS2C;
import fr.evbeno.events.platform.ServerPlayNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Client-bound effect packets and throttled server-side effect helpers for raid phases. */
public final class RaidFx {
    public static final int BLACK = 0xFF000000;
    public static final int RED = 0xC81E1E;
    public static final int FLASH = 0x90FFFFFF;

    /**
     * Per-player cap on far-particle packets in one flush; a larger queue is sampled evenly across
     * its whole length rather than cut off at the end.
     */
    private static final int PACKETS_PER_TICK = 192;
    /**
     * Kept squared so flush can compare it with a squared distance without a square root; a packet
     * reaches a player only when strictly closer than 512 blocks.
     */
    private static final double FORCED_RANGE_SQR = 512.0D * 512.0D;
    /**
     * Filled by far and by every helper built on it, and drained only by flush; a level's packets
     * wait here until then.
     */
    private static final Map<ServerLevel, List<ClientboundLevelParticlesPacket>> QUEUED = new HashMap<>();

    private RaidFx() {
    }

    public static void camera(ServerPlayer p, int durationTicks, Vec3 anchor, List<Vec3> points) {
        // The message has generic slots: here the first int slot holds the duration, and anchor
        // and points carry the path, such as a list built by orbit.
        send(p, new RaidFxS2C(RaidFxS2C.Kind.CAMERA, 0, durationTicks, 0, 0, 0f, anchor, points));
    }

    public static void fade(ServerPlayer p, int fadeIn, int hold, int fadeOut, int color) {
        // Fade is the only kind that fills all three int slots, in the order fade-in, hold,
        // fade-out; the other kinds use just the first as a duration.
        send(p, new RaidFxS2C(RaidFxS2C.Kind.FADE, color, fadeIn, hold, fadeOut, 0f, null, null));
    }

    public static void shake(ServerPlayer p, float amplitude, int durationTicks) {
        send(p, new RaidFxS2C(RaidFxS2C.Kind.SHAKE, 0, durationTicks, 0, 0, amplitude, null, null));
    }

    public static void tint(ServerPlayer p, int color, float strength, int durationTicks) {
        send(p, new RaidFxS2C(RaidFxS2C.Kind.TINT, color, durationTicks, 0, 0, strength, null, null));
    }

    public static void vignette(ServerPlayer p, int color, int durationTicks) {
        send(p, new RaidFxS2C(RaidFxS2C.Kind.VIGNETTE, color, durationTicks, 0, 0, 0f, null, null));
    }

    public static void clear(ServerPlayer p) {
        send(p, new RaidFxS2C(RaidFxS2C.Kind.CLEAR, 0, 0, 0, 0, 0f, null, null));
    }

    private static void send(ServerPlayer p, RaidFxS2C msg) {
        // A player whose client cannot receive RaidFxS2C.CHANNEL gets nothing, and no error is
        // raised.
        if (ServerPlayNetworking.canSend(p, RaidFxS2C.CHANNEL)) Net.toClient(p, msg);
    }

    public static void sound(ServerPlayer p, SoundEvent e, float volume, float pitch) {
        p.m_6330_(e, SoundSource.MASTER, volume, pitch);
    }

    /**
     * Point path around {@code center}: starting angle, whole turns, start/end radius and
     * height offset.
     */
    public static List<Vec3> orbit(Vec3 center, double startAngle, double turns, double startRadius,
                                   double endRadius, double startHeight, double endHeight, int steps) {
        List<Vec3> pts = new ArrayList<>(steps);
        for (int i = 0; i < steps; i++) {
            // t runs from 0 at the first point to exactly 1 at the last, so the path starts at the
            // start values and ends on the end values; with turns 1 and steps 5, t is 0, 0.25,
            // 0.5, 0.75 and 1, and the angle advances a quarter turn each step.
            double t = i / (double) (steps - 1);
            double angle = startAngle + t * turns * 2.0D * Math.PI;
            double r = startRadius + (endRadius - startRadius) * t;
            // Heights are offsets added to center's y, not absolute heights.
            double height = startHeight + (endHeight - startHeight) * t;
            pts.add(new Vec3(center.f_82479_ + Math.cos(angle) * r, center.f_82480_ + height, center.f_82481_ + Math.sin(angle) * r));
        }
        return pts;
    }

    /**
     * Queues a long-range particle packet for {@code level}; queued packets are sent out and
     * discarded on the next {@link #flush()}.
     */
    public static void far(ServerLevel level, ParticleOptions type, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {
        // The true flag requests long-distance particles; count, spread and speed are stored in
        // the packet as given, and nothing reaches players until flush.
        QUEUED.computeIfAbsent(level, l -> new ArrayList<>()).add(new ClientboundLevelParticlesPacket(
                type, true, x, y, z, (float) dx, (float) dy, (float) dz, (float) speed, count));
    }

    /**
     * Sends every queued far-particle packet to the players of its level within 512 blocks.
     * Packets are evenly thinned to at most {@link #PACKETS_PER_TICK} per player; several
     * packets go out as one bundle. The queue is emptied afterwards.
     */
    static void flush() {
        if (QUEUED.isEmpty()) return;
        for (Map.Entry<ServerLevel, List<ClientboundLevelParticlesPacket>> entry : QUEUED.entrySet()) {
            List<ClientboundLevelParticlesPacket> all = entry.getValue();
            List<ServerPlayer> viewers = entry.getKey().m_6907_();
            if (all.isEmpty() || viewers.isEmpty()) continue;
            // With 480 queued packets the stride is 2.5, so indices 0, 2, 5, 7, 10 and so on are
            // taken, 192 in all; with 192 or fewer the stride stays 1 and every packet is
            // considered.
            double stride = Math.max(1.0D, all.size() / (double) PACKETS_PER_TICK);
            for (ServerPlayer p : viewers) {
                // Every viewer gets the same sampled indices; only the distance check differs per
                // player, so a player far from the effects may get fewer packets than the cap.
                List<Packet<ClientGamePacketListener>> mine = new ArrayList<>(Math.min(all.size(), PACKETS_PER_TICK));
                for (double i = 0; i < all.size(); i += stride) {
                    ClientboundLevelParticlesPacket pkt = all.get((int) i);
                    // Each packet's own stored position is checked against FORCED_RANGE_SQR, so a
                    // single flush can serve players at opposite ends of a level.
                    if (p.m_20275_(pkt.m_132314_(), pkt.m_132315_(), pkt.m_132316_()) < FORCED_RANGE_SQR) mine.add(pkt);
                }
                // A lone packet goes out as is; two or more are wrapped in one
                // ClientboundBundlePacket so the client handles them together.
                if (mine.size() == 1) p.f_8906_.m_9829_(mine.get(0));
                else if (!mine.isEmpty()) p.f_8906_.m_9829_(new ClientboundBundlePacket(mine));
            }
        }
        // Levels that had no viewers are cleared too, so their packets are dropped rather than
        // carried into the next flush.
        QUEUED.clear();
    }

    /** Particles sent normally: they reach renderers near the source only — for close-range effects. */
    public static void near(ServerLevel level, ParticleOptions type, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {
        // Goes straight through the level, with no queueing, thinning or 512-block forcing, unlike
        // far.
        level.m_8767_(type, x, y, z, count, dx, dy, dz, speed);
    }

    public static void nearRing(ServerLevel level, ParticleOptions type, Vec3 center, double radius, int points, double speed) {
        for (int i = 0; i < points; i++) {
            // Points are a full turn divided by points apart, starting on the +x side of center;
            // with points 4 they sit at angles 0, π/2, π and 3π/2.
            double a = 2.0D * Math.PI * i / points;
            // Each point gets one particle with zero spread, so only speed moves it.
            near(level, type, center.f_82479_ + Math.cos(a) * radius, center.f_82480_, center.f_82481_ + Math.sin(a) * radius, 1, 0, 0, 0, speed);
        }
    }

    public static void column(ServerLevel level, ParticleOptions type, double x, double y, double z, double height, double step) {
        // Offsets run from 0 up to height inclusive; height 2.5 with step 0.5 queues six particles
        // at 0, 0.5, 1, 1.5, 2 and 2.5.
        for (double h = 0; h <= height; h += step) far(level, type, x, y + h, z, 1, 0.06D, 0.10D, 0.06D, 0.0D);
    }

    /**
     * Same point spacing as nearRing, but each point goes through the far queue.
     */
    public static void ring(ServerLevel level, ParticleOptions type, Vec3 center, double radius, int points, double speed) {
        for (int i = 0; i < points; i++) {
            double a = 2.0D * Math.PI * i / points;
            // Every point sits at the center's own height.
            far(level, type, center.f_82479_ + Math.cos(a) * radius, center.f_82480_, center.f_82481_ + Math.sin(a) * radius, 1, 0, 0, 0, speed);
        }
    }

    public static DustParticleOptions dust(int rgb, float size) {
        // Red, green and blue come from bits 16–23, 8–15 and 0–7, each divided by 255, and higher
        // bits are ignored; 0x8040FF gives about 0.502, 0.251 and 1.0.
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f), size);
    }

    public static void bolt(ServerLevel level, double x, double y, double z) {
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        // Creation can return null; nothing is spawned then.
        if (lightning != null) {
            lightning.m_6027_(x, y, z);
            lightning.m_20874_(true);
            level.m_7967_(lightning);
        }
    }

    public static void firework(ServerLevel level, double x, double y, double z, RandomSource random, int... colors) {
        CompoundTag explosion = new CompoundTag();
        // The shape byte is random from 0 to 4, and the colors array is stored as given, so
        // calling with no colors stores an empty list.
        explosion.m_128344_("Type", (byte) random.m_188503_(5));
        explosion.m_128385_("Colors", colors);
        explosion.m_128385_("FadeColors", new int[]{0xFFFFFF});
        explosion.m_128379_("Trail", true);
        explosion.m_128379_("Flicker", random.m_188499_());
        ListTag explosions = new ListTag();
        explosions.add(explosion);
        CompoundTag fireworks = new CompoundTag();
        // Flight is 1 or 2, chosen at random.
        fireworks.m_128344_("Flight", (byte) (1 + random.m_188503_(2)));
        fireworks.m_128365_("Explosions", explosions);
        ItemStack rocket = new ItemStack(Items.f_42688_);
        // The Fireworks tag goes onto the rocket item's tag before the entity is built from that
        // stack.
        rocket.m_41784_().m_128365_("Fireworks", fireworks);
        level.m_7967_(new FireworkRocketEntity(level, x, y, z, rocket));
    }

    public static void standUpBurst(ServerLevel level, Vec3 pos) {
        // Both bursts go through far, so they show only after the next flush: 60 particles one
        // block up and 20 flatter, wider ones 0.2 above pos.
        far(level, ParticleTypes.f_123767_, pos.f_82479_, pos.f_82480_ + 1.0D, pos.f_82481_, 60, 0.4D, 0.7D, 0.4D, 0.6D);
        far(level, ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 0.2D, pos.f_82481_, 20, 0.6D, 0.1D, 0.6D, 0.08D);
    }
}
