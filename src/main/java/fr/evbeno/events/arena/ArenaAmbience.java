/*
 * Drives the sound and particle atmosphere of an arena around a fixed center: a looping music
 * track chosen by phase, constant ambient particles and sounds, and one-shot scripted effects.
 * tick must be called every server tick. It advances the shared ticks counter that spaces ambient
 * effects, replays the current track when its length runs out, and steps every queued Timed
 * effect. Event methods such as waveStart, bossArrival, waveCleared and victory play immediate
 * sounds, enqueue Timed animations and switch music through play. Music is sent to whatever
 * players the listeners supplier returns at the time of each call.
 */
package fr.evbeno.events.arena;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Audio & visuel de l'arene : musique par phase, sons, particules d'atmosphere et effets scriptes. */
final class ArenaAmbience {

    /**
     * Each track names a sound id and its length in seconds, plus a fallback sound and length used
     * when that id is not registered; VICTORY has no fallback, so in that case nothing is sent.
     */
    enum Track {
        FIGHT("botania:music.gaia1", 202, SoundEvents.f_12145_, 149),
        BOSS("botania:music.gaia2", 226, SoundEvents.f_184218_, 195),
        VICTORY("minecraft:music_disc.cat", 185, null, 0);
        final ResourceLocation id; final int seconds; final SoundEvent fallback; final int fallbackSeconds;
        Track(String id, int seconds, SoundEvent fallback, int fallbackSeconds) {
            this.id = new ResourceLocation(id); this.seconds = seconds; this.fallback = fallback; this.fallbackSeconds = fallbackSeconds;
        }
    }

    private static final SoundEvent[] AMBIENT = {
            SoundEvents.f_12325_.m_203334_(),
            SoundEvents.f_11848_.m_203334_(),
            SoundEvents.f_11689_.m_203334_(),
            SoundEvents.f_12484_.m_203334_() };
    /**
     * Number of evenly spaced brazier spots on the ring, 45 degrees apart.
     */
    private static final int BRAZIERS = 8;

    private final ServerLevel world;
    private final BlockPos center;
    private final Vec3 top;
    private final RandomSource random = RandomSource.m_216327_();
    private final Supplier<List<ServerPlayer>> listeners;
    /**
     * Running scripted animations; each is advanced once per tick and dropped after its last
     * frame.
     */
    private final List<Timed> timed = new ArrayList<>();
    private Track track;
    private int trackTicks, trackLength;
    private int ticks;

    ArenaAmbience(ServerLevel world, BlockPos center, Supplier<List<ServerPlayer>> listeners) {
        this.world = world; this.center = center;
        this.top = Vec3.m_82539_(center).m_82520_(0, 1, 0);
        this.listeners = listeners;
    }

    // ---- Musique ------------------------------------------------------------------------

    void play(Track next) {
        // Requesting the track already playing does nothing, so successive FIGHT waves keep the
        // music going instead of restarting it.
        if (next == track) return;
        stopMusic(listeners.get());
        track = next;
        startTrack();
    }

    /**
     * Sends the current track to every listener, preferring the registered id and otherwise the
     * fallback. The length adds 40 ticks of silence: FIGHT with its 202-second id gives 202*20+40
     * = 4080 ticks before tick replays it. If neither sound is available, it returns without
     * resetting the counters.
     */
    private void startTrack() {
        Holder<SoundEvent> sound;
        int seconds;
        if (BuiltInRegistries.f_256894_.m_7804_(track.id)) {
            sound = Holder.m_205709_(SoundEvent.m_262824_(track.id));
            seconds = track.seconds;
        } else if (track.fallback != null) {
            sound = BuiltInRegistries.f_256894_.m_263177_(track.fallback);
            seconds = track.fallbackSeconds;
        } else return;
        trackTicks = 0;
        trackLength = seconds * 20 + 40;
        // Each listener gets it as a record-source sound 12 blocks above the arena top, at volume
        // 4.
        for (ServerPlayer p : listeners.get()) {
            p.f_8906_.m_9829_(new ClientboundSoundPacket(sound, SoundSource.RECORDS,
                    top.f_82479_, top.f_82480_ + 12, top.f_82481_, 4f, 1f, random.m_188505_()));
        }
    }

    void stopMusic(List<ServerPlayer> players) {
        // Clearing track also stops the replay loop in tick, not just the sound already playing on
        // each client.
        track = null;
        for (ServerPlayer p : players) stopMusic(p);
    }

    static void stopMusic(ServerPlayer p) {
        // The null sound name makes the packet cover the whole RECORDS source on that client, not
        // only the arena track.
        p.f_8906_.m_9829_(new ClientboundStopSoundPacket(null, SoundSource.RECORDS));
    }

    // ---- Boucle -------------------------------------------------------------------------

    void tick() {
        ticks++;
        // Replays the same track once its computed length has elapsed, so the music loops until
        // play or stopMusic changes it.
        if (track != null && ++trackTicks >= trackLength) startTrack();

        Iterator<Timed> it = timed.iterator();
        while (it.hasNext()) {
            Timed t = it.next();
            // Each effect runs with ages 0 through length inclusive, that is length+1 frames,
            // before removal; waveCleared relies on the last frame having age equal to length.
            t.run(t.age++);
            if (t.age > t.length) it.remove();
        }

        // Braseros : etincelles + fumee autour de l'arene.
        if (ticks % 4 == 0) {
            // Every 4 ticks one brazier sparks. Its spot lies on a 28-block ring, rounded to a
            // block and centered in it: slot 1 at 45 degrees gives round(19.8) = 20 on both axes,
            // plus 0.5. The height 67 is absolute, not relative to center.
            int slot = random.m_188503_(BRAZIERS);
            double angle = Math.PI * 2 * slot / BRAZIERS;
            double x = center.m_123341_() + Math.round(Math.cos(angle) * 28) + 0.5;
            double z = center.m_123343_() + Math.round(Math.sin(angle) * 28) + 0.5;
            double y = 67;
            // With a count of 0 the spread values act as a direction, so each spark drifts upward
            // with a small random sideways push.
            world.m_8767_(ArenaParticles.SPARK, x, y, z, 0, (random.m_188500_() - 0.5) * 0.05, 0.08, (random.m_188500_() - 0.5) * 0.05, 1);
            if (random.m_188503_(3) == 0) world.m_8767_(ParticleTypes.f_123756_, x, y - 0.5, z, 1, 0.1, 0.0, 0.1, 0.0);
        }
        // Vent : particules qui traversent le ciel au-dessus de l'arene.
        if (ticks % 3 == 0) {
            // Picks a random angle and a distance scaled by 30 around the top, placed 1 to about
            // 11 blocks above it.
            double angle = random.m_188500_() * Math.PI * 2, r = random.m_188500_() * 30;
            world.m_8767_(ParticleTypes.f_123790_, top.f_82479_ + Math.cos(angle) * r, top.f_82480_ + 1 + random.m_188500_() * 10,
                    top.f_82481_ + Math.sin(angle) * r, 4, 1.5, 1.0, 1.5, 0.0);
        }
        // Drip doux au-dessus du centre.
        if (ticks % 6 == 0) {
            world.m_8767_(ParticleTypes.f_123810_, top.f_82479_ + (random.m_188500_() - 0.5) * 2.5,
                    top.f_82480_ + 14, top.f_82481_ + (random.m_188500_() - 0.5) * 2.5, 0, 0.0, -0.25, 0.0, 1.0);
        }
        // Bruit d'ambiance occasionnel au bord de l'arene.
        if (ticks % 140 == 0) {
            // Every 140 ticks one random ambient sound plays on a 30-block ring 6 blocks above the
            // top, with a pitch from 0.8 upward.
            double angle = random.m_188500_() * Math.PI * 2;
            BlockPos at = BlockPos.m_274561_(top.f_82479_ + Math.cos(angle) * 30, top.f_82480_ + 6, top.f_82481_ + Math.sin(angle) * 30);
            world.m_5594_(null, at, AMBIENT[random.m_188503_(AMBIENT.length)], SoundSource.AMBIENT, 1.2f, 0.8f + random.m_188501_() * 0.3f);
        }
    }

    // ---- Effets scriptes ----------------------------------------------------------------

    /** Mise en route de l'arene : sons, onde de runes et gerbe d'etincelles. */
    void arrival() {
        world.m_5594_(null, center, SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5f, 0.7f);
        world.m_5594_(null, center, SoundEvents.f_12326_, SoundSource.PLAYERS, 1.0f, 0.8f);
        shockwave(top, ArenaParticles.RUNE, 30, 0.9);
        world.m_8767_(ArenaParticles.SPARK, top.f_82479_, top.f_82480_ + 0.5, top.f_82481_, 80, 1.5, 2.5, 1.5, 0.08);
    }

    /** Debut d'une vague : cor de guerre + onde de choc + bascule de musique. */
    void waveStart(int wave, boolean boss) {
        world.m_5594_(null, center, SoundEvents.f_12355_.m_203334_(), SoundSource.HOSTILE, 4.0f, boss ? 0.6f : 0.9f);
        // Pitch rises 0.05 per wave, e.g. wave 4 plays at 0.7.
        world.m_5594_(null, center, SoundEvents.f_11699_, SoundSource.HOSTILE, 2.0f, 0.5f + wave * 0.05f);
        shockwave(top, ArenaParticles.RUNE, 30, 1.2);
        // Wave 0 keeps whatever music is already set; later waves pick BOSS or FIGHT.
        if (wave >= 1) play(boss ? Track.BOSS : Track.FIGHT);
    }

    /** Arrivee du boss : eclair + rugissement. */
    void bossArrival(Vec3 pos) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(world);
        // The bolt is placed and added only when the entity type returns one.
        if (bolt != null) { bolt.m_20219_(pos); bolt.m_20874_(true); world.m_7967_(bolt); }
        world.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_215781_, SoundSource.HOSTILE, 2.0f, 0.8f);
        world.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0f, 0.6f);
        shockwave(pos, ParticleTypes.f_123745_, 20, 1.0);
        shockwave(pos, ArenaParticles.SPARK, 24, 0.7);
        world.m_8767_(ParticleTypes.f_235898_, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 40, 1.0, 1.5, 1.0, 0.05);
    }

    /** Fin de vague : colonne d'etincelles qui monte puis eclate. */
    void waveCleared() {
        world.m_5594_(null, center, SoundEvents.f_144243_, SoundSource.PLAYERS, 3.0f, 1.0f);
        world.m_5594_(null, center, SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.2f);
        // Over 31 frames the spark column climbs 0.3 blocks per tick and reaches 9 blocks above
        // the top at age 30, where a burst of 120 sparks fires once.
        timed.add(new Timed(30) {
            @Override void run(int age) {
                double y = top.f_82480_ + age * 0.3;
                world.m_8767_(ArenaParticles.SPARK, top.f_82479_, y, top.f_82481_, 6, 0.4, 0.2, 0.4, 0.05);
                if (age == 30) world.m_8767_(ArenaParticles.SPARK, top.f_82479_, y, top.f_82481_, 120, 3.0, 1.5, 3.0, 0.15);
            }
        });
    }

    /** Victoire : fanfare + feux d'artifice autour de l'arene. */
    void victory() {
        play(Track.VICTORY);
        world.m_5594_(null, center, SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
        world.m_5594_(null, center, SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
        world.m_8767_(ParticleTypes.f_123767_, top.f_82479_, top.f_82480_ + 2, top.f_82481_, 200, 4.0, 3.0, 4.0, 0.6);
        // Launches a rocket every 8 ticks across ages 0 to 80, 11 rockets in all. The index age/8
        // steps one eighth of a turn on a 28-block ring, so indices 8, 9 and 10 reuse the first
        // three spots.
        timed.add(new Timed(80) {
            @Override void run(int age) {
                if (age % 8 != 0) return;
                double angle = Math.PI * 2 * (age / 8) / 8.0;
                firework(top.f_82479_ + Math.cos(angle) * 28, top.f_82480_ + 2, top.f_82481_ + Math.sin(angle) * 28);
            }
        });
    }

    /** Echec : arret de la musique, son grave, particules sombres. */
    void defeat() {
        stopMusic(listeners.get());
        world.m_5594_(null, center, SoundEvents.f_11700_, SoundSource.PLAYERS, 3.0f, 0.5f);
        world.m_5594_(null, center, SoundEvents.f_11738_, SoundSource.PLAYERS, 2.0f, 0.5f);
        world.m_8767_(ParticleTypes.f_123755_, top.f_82479_, top.f_82480_ + 1, top.f_82481_, 120, 8.0, 1.0, 8.0, 0.02);
        world.m_8767_(ArenaParticles.WISP, top.f_82479_, top.f_82480_ + 1, top.f_82481_, 60, 8.0, 2.0, 8.0, 0.02);
    }

    /**
     * Queues an expanding ring. Its radius grows from 0.5 by speed per tick, with five particles
     * per block of radius spread evenly, e.g. arrival's speed 0.9 reaches 27.5 blocks and 137
     * particles at age 30. Each particle only drifts slightly upward.
     */
    private void shockwave(Vec3 from, ParticleOptions particle, int length, double speed) {
        timed.add(new Timed(length) {
            @Override void run(int age) {
                double radius = 0.5 + age * speed;
                int count = (int) (radius * 5);
                for (int i = 0; i < count; i++) {
                    double angle = Math.PI * 2 * i / count;
                    world.m_8767_(particle, from.f_82479_ + Math.cos(angle) * radius, from.f_82480_ + 0.15,
                            from.f_82481_ + Math.sin(angle) * radius, 0, 0.0, 0.02, 0.0, 1.0);
                }
            }
        });
    }

    /**
     * Builds a rocket whose NBT holds one explosion with a random shape type, a fixed first color
     * and one of two second colors, a white fade, a trail, random flicker and flight 1.
     */
    private void firework(double x, double y, double z) {
        ItemStack stack = new ItemStack(Items.f_42688_);
        CompoundTag explosion = new CompoundTag();
        explosion.m_128344_("Type", (byte) random.m_188503_(5));
        explosion.m_128385_("Colors", new int[] { 0xFFC94A, random.m_188499_() ? 0xB57CFF : 0x7FE8FF });
        explosion.m_128385_("FadeColors", new int[] { 0xFFFFFF });
        explosion.m_128379_("Trail", true);
        explosion.m_128379_("Flicker", random.m_188499_());
        ListTag explosions = new ListTag();
        explosions.add(explosion);
        CompoundTag fireworks = new CompoundTag();
        fireworks.m_128365_("Explosions", explosions);
        fireworks.m_128344_("Flight", (byte) 1);
        stack.m_41784_().m_128365_("Fireworks", fireworks);
        world.m_7967_(new FireworkRocketEntity(world, x, y, z, stack));
    }

    /**
     * Frame-based animation: run receives the current age, while tick owns incrementing the age
     * and removing the entry.
     */
    private abstract static class Timed {
        final int length;
        int age;
        Timed(int length) { this.length = length; }
        abstract void run(int age);
    }
}
