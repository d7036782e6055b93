/*
 * Heals raid participants in two ways. tickPlayer gives passive healing once a participant has
 * gone a configured delay without being hurt. tickFight turns the boss's lost health into healing
 * orbs that float for a while and heal the nearest eligible participant who reaches them. Both
 * scale healing by the value from factor. The orbs and the next drop threshold are static and
 * shared across calls; reset clears both, and until it runs, orbs and thresholds from one fight
 * carry into the next.
 */
package fr.evbeno.events.raid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Raid-wide regeneration: out-of-combat healing for participants, and healing orbs
 * dropped around the fight boss as it loses health.
 */
public final class RaidRegen {
    private static final int ORB_RGB = 0xFF5C8A;
    private static final List<Orb> orbs = new ArrayList<>();
    /**
     * Fraction of the boss's health lost at which the next drop happens; 0 means not yet set since
     * the last reset.
     */
    private static double nextDrop;

    private static final class Orb {
        final Vec3 at;
        /**
         * Counts down once per tickFight call, and the orb expires at 0.
         */
        int ticksLeft;

        Orb(Vec3 at, int ticksLeft) {
            this.at = at;
            this.ticksLeft = ticksLeft;
        }
    }

    private RaidRegen() {
    }

    static void reset() {
        orbs.clear();
        nextDrop = 0D;
    }

    public static int orbs() {
        return orbs.size();
    }

    /** Healing multiplier shared by regen and orbs: healerFactor while any online participant has a healer kit. */
    static double factor(RaidConfig c, Collection<Raid.Participant> group) {
        // Offline participants do not count, and the kit must be listed in healerKits.
        boolean healer = group.stream().anyMatch(p -> p.online && p.kit != null && c.healerKits.contains(p.kit));
        return healer ? c.healerFactor : 1.0D;
    }

    /** Passive out-of-combat regen for one participant; disabled while that participant is downed. */
    static void tickPlayer(ServerLevel level, ServerPlayer p, Raid.Participant part, RaidConfig c,
                           int raidTicks, double factor) {
        // A zero delay or a zero rate turns passive healing off entirely.
        if (c.regenDelaySeconds <= 0 || c.regenPerSecond <= 0 || part.downed) return;
        // lastHurt and raidTicks count the same ticks; with a 5-second delay, healing resumes 100
        // ticks after the last hit.
        if (raidTicks - part.lastHurt < c.regenDelaySeconds * 20) return;
        if (p.m_21223_() >= p.m_21233_()) return;
        // Each call heals the configured rate times factor.
        p.m_5634_((float) (c.regenPerSecond * factor));
        if (raidTicks % 40 == 0)
            level.m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + p.m_20206_() + 0.3D, p.m_20189_(), 1, 0.2D, 0.1D, 0.2D, 0d);
    }

    /** Drives the boss's orb loop: drops at hp thresholds, orb ticking, pickup. */
    static void tickFight(ServerLevel level, LivingEntity master, RaidConfig c, int raidTicks,
                          List<ServerPlayer> online, double factor, int arena) {
        if (c.orbEvery > 0.0D && master.m_21233_() > 0) {
            double step = Math.max(0.01D, c.orbEvery);
            // After reset, the first threshold is one step of lost health.
            if (nextDrop <= 0.0D) nextDrop = step;
            double lost = 1.0F - master.m_21223_() / master.m_21233_();
            // lost is the fraction of health gone, computed from the master's two values. With
            // orbEvery 0.25 and lost at 0.6, drops happen at 0.25 and 0.5 in the same call, and
            // nextDrop stops at 0.75. Thresholds at 1.0 or above never drop.
            while (lost >= nextDrop && nextDrop < 1.0D) {
                drop(level, master, c, online, arena);
                nextDrop += step;
            }
        }
        if (orbs.isEmpty()) return;
        Iterator<Orb> it = orbs.iterator();
        while (it.hasNext()) {
            Orb o = it.next();
            o.ticksLeft--;
            // Pickup is checked only on even ticks, but ticksLeft drops on every call; when pickup
            // and expiry fall on the same tick, pickup wins.
            ServerPlayer taker = raidTicks % 2 == 0 ? taker(o, online) : null;
            if (taker != null) {
                taker.m_5634_((float) (c.orbHeal * factor));
                RaidFx.sound(taker, SoundEvents.f_11871_, 0.8f, 1.4f);
                RaidFx.sound(taker, SoundEvents.f_144243_, 1f, 1.2f);
                RaidFx.far(level, ParticleTypes.f_123750_, o.at.f_82479_, o.at.f_82480_ + 0.5D, o.at.f_82481_, 6, 0.4D, 0.3D, 0.4D, 0d);
                RaidFx.far(level, ParticleTypes.f_123748_, taker.m_20185_(), taker.m_20186_() + 1.0D, taker.m_20189_(), 10, 0.4D, 0.6D, 0.4D, 0d);
                it.remove();
                continue;
            }
            if (o.ticksLeft <= 0) {
                RaidFx.far(level, ParticleTypes.f_123759_, o.at.f_82479_, o.at.f_82480_ + 0.4D, o.at.f_82481_, 6, 0.2D, 0.2D, 0.2D, 0.02D);
                it.remove();
                continue;
            }
            // In the last 100 ticks an orb draws only on ticks divisible by 8 instead of 4, which
            // makes it blink; with the 5-second minimum life, it blinks for its whole life.
            boolean blinking = o.ticksLeft < 100 && raidTicks % 8 != 0;
            if (!blinking && raidTicks % 4 == 0) {
                // The phase is offset by the orb's x, so orbs at different x do not bob in step.
                double bob = Math.sin((raidTicks + o.at.f_82479_ * 7.0D) * 0.15D) * 0.15D;
                RaidFx.far(level, RaidFx.dust(ORB_RGB, 1.6f), o.at.f_82479_, o.at.f_82480_ + 0.5D + bob, o.at.f_82481_, 4, 0.12D, 0.12D, 0.12D, 0d);
                RaidFx.far(level, ParticleTypes.f_123810_, o.at.f_82479_, o.at.f_82480_ + 0.5D + bob, o.at.f_82481_, 1, 0.05D, 0.05D, 0.05D, 0.01D);
            }
            if (raidTicks % 20 == 0)
                RaidFx.far(level, ParticleTypes.f_123750_, o.at.f_82479_, o.at.f_82480_ + 1.1D, o.at.f_82481_, 1, 0d, 0d, 0d, 0d);
        }
    }

    /** Nearest able participant standing on/around the orb, or null. */
    private static ServerPlayer taker(Orb o, List<ServerPlayer> online) {
        ServerPlayer best = null;
        // Only participants within 1.6 blocks horizontally can take an orb, and the closest one
        // wins.
        double bestD = 1.6D * 1.6D;
        for (ServerPlayer p : online) {
            Raid.Participant part = Raid.participant(p);
            // Skips non-participants and downed players, players who fail the same full check that
            // tickPlayer makes before healing, and anyone more than 2 blocks above or below the
            // orb.
            if (part == null || part.downed || p.m_21223_() >= p.m_21233_() || Math.abs(p.m_20186_() - o.at.f_82480_) > 2.0D)
                continue;
            double dx = p.m_20185_() - o.at.f_82479_;
            double dz = p.m_20189_() - o.at.f_82481_;
            double d = dx * dx + dz * dz;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Drops orbs at random spots around the boss inside the arena, falling back to the
     * midpoint between the boss and the arena center.
     */
    private static void drop(ServerLevel level, LivingEntity master, RaidConfig c, List<ServerPlayer> online, int arena) {
        RandomSource rng = master.m_217043_();
        int base = Math.max(1, c.orbCount);
        // Extra orbs grow by one per four players beyond the first, capped at three times the
        // base; base 2 with 9 players gives 2 + 8/4 = 4, and with 30 players 2 + 7 = 9 is capped
        // at 6.
        int count = Math.min(base * 3, base + Math.max(0, online.size() - 1) / 4);
        Vec3 from = master.m_20182_();
        RaidFx.far(level, ParticleTypes.f_123750_, from.f_82479_, from.f_82480_ + master.m_20206_() * 0.6D, from.f_82481_, 8, 0.6D, 0.4D, 0.6D, 0d);
        for (int i = 0; i < count; i++) {
            Vec3 at = null;
            for (int attempt = 0; attempt < 8 && at == null; attempt++) {
                double ang = rng.m_188500_() * Math.PI * 2.0D;
                // Distance from the boss is the larger of 3 and the master's value, plus 1, plus
                // up to 5 more at random; the height is always 101.
                double r = Math.max(3.0F, master.m_20205_()) + 1.0F + rng.m_188500_() * 5.0D;
                Vec3 end = new Vec3(from.f_82479_ + Math.cos(ang) * r, 101.0D, from.f_82481_ + Math.sin(ang) * r);
                // A spot is kept only if RaidArena.inArena accepts it with arena minus 3; there
                // are up to eight tries before the midpoint fallback.
                if (RaidArena.inArena(end, arena - 3)) at = end;
            }
            if (at == null) {
                Vec3 heart = RaidArena.center();
                at = new Vec3((from.f_82479_ + heart.f_82479_) / 2.0, 101.0D, (from.f_82481_ + heart.f_82481_) / 2.0);
            }
            // Lifetime is at least 5 seconds, so 100 ticks.
            orbs.add(new Orb(at, Math.max(5, c.orbSeconds) * 20));
            RaidFx.column(level, RaidFx.dust(ORB_RGB, 1.2f), at.f_82479_, at.f_82480_, at.f_82481_, 2.5D, 0.5D);
        }
        for (ServerPlayer p : online)
            RaidFx.sound(p, SoundEvents.f_276532_, 0.8f, 1.3f);
    }
}
