package fr.evbeno.events.client.starfall;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.network.EventFxS2C;
import fr.evbeno.events.network.StarfallS2C;
import fr.evbeno.events.platform.WorldRenderContext;
import fr.evbeno.events.starfall.FallenStar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client side of the starfall. The server streams {@link StarfallS2C} and {@link EventFxS2C}
 * commands; this spawns {@link Meteor}s, both in the sky overhead (while a shower runs) and
 * as landing fireballs in the world, and renders them as layered ribbons, cores and sparks
 * from bundled sprites. Impact bursts, fallen stars and light columns are drawn as well.
 */
public final class StarfallClient {

    private static final ResourceLocation HEAD = EvbenoEvents.rl("textures/starfall/head.png");
    private static final ResourceLocation FLARE = EvbenoEvents.rl("textures/starfall/flare.png");
    private static final ResourceLocation TRAIL = EvbenoEvents.rl("textures/starfall/trail.png");
    private static final ResourceLocation RING = EvbenoEvents.rl("textures/starfall/ring.png");
    private static final ResourceLocation BEAM = EvbenoEvents.rl("textures/starfall/beam.png");

    private static final int WHITE = 0xFFFFFF;
    private static final int VIOLET = 0xB266FF;
    private static final int GOLD = 0xFFD36B;
    private static final int CYAN = 0x7FE8FF;
    /**
     * VIOLET fills three of the six entries and white two, so half of all sky streaks are violet.
     */
    private static final int[] TINTS = {WHITE, VIOLET, VIOLET, CYAN, WHITE, VIOLET};

    // Storm shower shape.
    private static final double RATE = 1.0;
    private static final int RAMP = 300;

    private static final int MAX_METEORS = 220;
    private static final int MAX_SPARKS = 1200;

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    // --- Shower state (server-streamed, predicted down between packets) ---
    private static int remaining;
    private static int total;
    private static float intensity;
    private static Vec3 radiant = new Vec3(0, 1, 0); // unit direction of the shower's radiant
    private static double pending;
    private static int burst;

    private static final List<Meteor> meteors = new ArrayList<>();
    private static final List<Spark> sparks = new ArrayList<>();
    private static final List<Impact> impacts = new ArrayList<>();

    /** A meteor — a sky shower streak (camera-relative) or a landing fireball (world coords). */
    private static final class Meteor {
        Vec3 start;
        Vec3 dir;
        double speed;
        int life;
        int age;
        int color;
        double width;
        double length; // max streak length
        /**
         * Sky streaks never have the camera position subtracted in rel(), so they stay fixed
         * relative to the viewer as the player moves.
         */
        boolean world; // false = sky streak (coordinates are camera-relative)
        boolean fireball;
        boolean golden;
        int impactColor;
        double impactScale = 1D;
    }

    /** A streak spark flung off the head or an impact. */
    private static final class Spark {
        Vec3 pos;      // position at `age`
        Vec3 vel;      // blocks/tick, scales down
        int life;
        int age;
        int color;
        double size;
        boolean world;
    }

    /** A landing burst — flat ring + flash. */
    private static final class Impact {
        Vec3 at;
        int age;
        int color;
        double scale = 1D;
    }

    // --- Light columns pushed by the server ---
    private static final class Beacon {
        Vec3 at;
        int life;
        int age;
        int color;
        double width;
    }

    private static final List<Beacon> beacons = new ArrayList<>();

    private StarfallClient() {}

    // ------------------------------------------------------------------
    //                            Network
    // ------------------------------------------------------------------

    /** Handles a starfall command packet (sky shower state or an incoming fireball). */
    public static void receive(StarfallS2C msg) {
        if (msg.kind == StarfallS2C.Kind.STATE) {
            if (msg.ticks <= 0) {
                remaining = 0;
                total = 0;
                return;
            }
            // Bank the progress spent so far so a top-up deepens the shower instead of
            // restarting its ramp.
            int spent = remaining > 0 ? total - remaining : 0;
            total = spent + msg.ticks;
            remaining = msg.ticks;
            intensity = msg.intensity;
            radiant = msg.from.m_82541_();
            return;
        }

        // One meteor streaking in from the given origin to the impact point.
        Meteor m = new Meteor();
        m.world = true;
        m.golden = msg.golden;
        m.start = msg.from;
        Vec3 d = msg.to.m_82546_(msg.from);
        m.dir = d.m_82541_();
        // Math.max guards a zero tick count. A fireball with life 0 is removed and lands on the
        // very next tick.
        m.speed = d.m_82553_() / Math.max(1, msg.ticks);
        m.life = msg.ticks;
        m.color = msg.golden ? GOLD : VIOLET;
        m.width = msg.golden ? 1.4D : 1.1D;
        m.length = 38D;
        m.fireball = true;
        m.impactColor = m.color;
        meteors.add(m);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7785_(msg.to.f_82479_, msg.to.f_82480_ + 20D, msg.to.f_82481_,
                    SoundEvents.f_11932_, SoundSource.AMBIENT, 4.0F, 0.5F, false);
        }
    }

    /** Handles a cosmetic fx packet describing a fireball. */
    public static void fireball(EventFxS2C msg) {
        Meteor m = new Meteor();
        m.world = true;
        m.start = msg.from;
        Vec3 d = msg.to.m_82546_(msg.from);
        m.dir = d.m_82541_();
        m.speed = d.m_82553_() / Math.max(1, msg.ticks);
        m.life = msg.ticks;
        m.color = msg.color;
        m.width = msg.size;
        m.length = 30F + msg.size * 12F;
        m.fireball = true;
        m.impactColor = msg.color;
        // Example: size 3 gives impactScale 2 and a length of 66. Sizes up to 1.5 keep the default
        // burst.
        m.impactScale = Math.max(1D, msg.size / 1.5D);
        meteors.add(m);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7785_(msg.to.f_82479_, msg.to.f_82480_ + 30D, msg.to.f_82481_,
                    SoundEvents.f_11874_, SoundSource.AMBIENT, 6.0F, 0.4F, false);
        }
    }

    /** Handles a cosmetic fx packet describing a light column; zero ticks removes it. */
    public static void beacon(EventFxS2C msg) {
        Beacon b = new Beacon();
        b.at = msg.to;
        b.life = msg.ticks;
        b.color = msg.color;
        b.width = msg.size;
        // Any column within 1 block of the new one is replaced, which is how a zero-tick packet
        // removes an existing column.
        beacons.removeIf(x -> x.at.m_82557_(b.at) < 1D);
        if (msg.ticks > 0) beacons.add(b);
    }

    public static void clear() {
        remaining = 0;
        total = 0;
        meteors.clear();
        sparks.clear();
        impacts.clear();
        beacons.clear();
    }

    private static boolean overworld() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null && level.m_46472_() == Level.f_46428_;
    }

    // ------------------------------------------------------------------
    //                          Client clock
    // ------------------------------------------------------------------

    /** Advances the local simulation + spawns the sky shower between packets. */
    public static void tick(Minecraft mc) {
        // Nothing advances while the game is paused or no level is loaded, so the shower countdown
        // freezes too.
        if (mc.m_91104_() || mc.f_91073_ == null) return;

        if (remaining > 0) {
            remaining--;
            // Outside the overworld the countdown still runs, but no sky meteors spawn.
            if (overworld()) spawnSky(mc);
        }

        Iterator<Meteor> it = meteors.iterator();
        while (it.hasNext()) {
            Meteor m = it.next();
            m.age++;
            // The cap is checked before a meteor adds its sparks, so a fireball can push the list
            // up to 2 past MAX_SPARKS.
            if (sparks.size() < MAX_SPARKS) trailSparks(m);
            if (m.age >= m.life) {
                it.remove();
                // land() adds embers before the spark loop below runs, so they are advanced once
                // in this same tick. Only world meteors make an impact.
                if (m.world) land(m);
            }
        }

        Iterator<Spark> sit = sparks.iterator();
        while (sit.hasNext()) {
            Spark s = sit.next();
            s.age++;
            s.pos = s.pos.m_82549_(s.vel);
            // Velocity keeps 90% per tick, then gravity is added. World sparks fall with less
            // gravity than camera-relative sky sparks.
            s.vel = s.vel.m_82490_(0.9D).m_82520_(0, s.world ? -0.004D : -0.01D, 0);
            if (s.age >= s.life) sit.remove();
        }

        // The 40-tick impact life must match the /40F divisors in render(), where f runs from 0 to
        // 1 over the impact.
        impacts.removeIf(im -> ++im.age > 40);
        beacons.removeIf(b -> ++b.age > b.life);
    }

    // ------------------------------------------------------------------
    //                              Spawning
    // ------------------------------------------------------------------

    private static double strength() {
        int progress = total - remaining;
        return intensity
                * Mth.m_14008_(progress / (double) RAMP, 0.5D, 1.0D)
                * Mth.m_14008_(remaining / (double) RAMP, 0.0D, 1.0D);
    }

    /** Sky shower: accumulate at the current rate, with rare bursts. */
    private static void spawnSky(Minecraft mc) {
        double rate = RATE * strength();
        // Each tick has a 0.004 × intensity chance of starting a 16-tick burst. A burst adds 1.2 ×
        // intensity meteors per tick on top of the ramped rate.
        if (burst <= 0 && RANDOM.m_188500_() < 0.004D * intensity) burst = 16;
        if (burst > 0) {
            burst--;
            rate += 1.2D * intensity;
        }
        // Fractional rates carry over between ticks. At 0.3 per tick a meteor spawns about every
        // third or fourth tick. When MAX_METEORS is reached the meteor is dropped and its credit
        // is spent anyway, so no backlog builds up.
        pending += rate;
        while (pending >= 1.0D) {
            pending -= 1.0D;
            if (meteors.size() < MAX_METEORS) meteors.add(skyMeteor(mc));
        }
    }

    /** A random meteor in the sky, moving away from the storm radiant. */
    private static Meteor skyMeteor(Minecraft mc) {
        Meteor m = new Meteor();
        double yaw = RANDOM.m_188500_() * Math.PI * 2D;
        // Streaks appear 20–75 degrees above the horizon and 90–140 blocks away.
        double pitch = Math.toRadians(20D + RANDOM.m_188500_() * 55D);
        double dist = 90D + RANDOM.m_188500_() * 50D;

        Vec3 d = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch),
                Math.sin(yaw) * Math.cos(pitch));
        // Direction away from the radiant, perpendicular to the line of sight.
        Vec3 fall = d.m_82490_(d.m_82526_(radiant)).m_82546_(radiant);
        if (fall.m_82556_() < 1e-4D) fall = new Vec3(RANDOM.m_188500_() - 0.5D, -0.3D,
                RANDOM.m_188500_() - 0.5D);
        // Each axis is jittered by up to ±0.06 and the result is normalized again, so neighbouring
        // streaks are not exactly parallel.
        fall = fall.m_82541_().m_82520_((RANDOM.m_188500_() - 0.5D) * 0.12D,
                (RANDOM.m_188500_() - 0.5D) * 0.12D, (RANDOM.m_188500_() - 0.5D) * 0.12D)
                .m_82541_();

        m.fireball = RANDOM.m_188500_() < 0.15D;
        m.speed = (4D + RANDOM.m_188500_() * 3D) * (m.fireball ? 0.7D : 1D);
        // Lifetimes are 12–24 ticks, and fireballs live 10 ticks longer.
        m.life = 12 + RANDOM.m_188503_(13) + (m.fireball ? 10 : 0);
        m.dir = fall;
        // Spawn so the meteor passes the sampled sky point halfway through its life.
        m.start = d.m_82490_(dist).m_82546_(fall.m_82490_(m.speed * m.life * 0.5D));
        m.color = m.fireball ? GOLD : TINTS[RANDOM.m_188503_(TINTS.length)];
        m.width = (0.9D + RANDOM.m_188500_() * 0.6D) * (m.fireball ? 2.2D : 1D);
        m.length = (14D + RANDOM.m_188500_() * 14D) * (m.fireball ? 1.6D : 1D);

        if (m.fireball) {
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    SoundEvents.f_144243_, 1.4F + RANDOM.m_188501_() * 0.4F, 0.35F));
        }
        return m;
    }

    /** Head position of a meteor at sub-tick {@code age}. */
    private static Vec3 head(Meteor m, double age) {
        return m.start.m_82549_(m.dir.m_82490_(m.speed * age));
    }

    /** Flings a couple of sparks behind the head along the trajectory. */
    private static void trailSparks(Meteor m) {
        // A sky streak sheds 0 or 1 spark per tick and a fireball sheds 3. They are scattered
        // along the last tick's travel and drift forward at 8% of the meteor's speed.
        int count = m.fireball ? 3 : RANDOM.m_188503_(2);
        Vec3 head = head(m, m.age);
        for (int i = 0; i < count; i++) {
            Spark s = new Spark();
            s.world = m.world;
            s.pos = head.m_82546_(m.dir.m_82490_(RANDOM.m_188500_() * m.speed));
            double spread = m.world ? 0.15D : 0.3D;
            s.vel = m.dir.m_82490_(m.speed * 0.08D).m_82520_(
                    (RANDOM.m_188500_() - 0.5D) * spread,
                    (RANDOM.m_188500_() - 0.5D) * spread,
                    (RANDOM.m_188500_() - 0.5D) * spread);
            s.life = 10 + RANDOM.m_188503_(16);
            // About a third of the sparks burn white.
            s.color = RANDOM.m_188503_(3) == 0 ? WHITE : m.color;
            s.size = m.world ? 0.35D + RANDOM.m_188500_() * 0.3D : 0.5D + RANDOM.m_188500_() * 0.6D;
            sparks.add(s);
        }
    }

    /** A landing burst — flash, ring, and a scatter of embers flung outward. */
    private static void land(Meteor m) {
        Impact im = new Impact();
        // For server fireballs, head at full life equals the packet's target point, because speed
        // × life is the whole distance.
        im.at = head(m, m.life);
        im.color = m.impactColor;
        im.scale = m.impactScale;
        impacts.add(im);

        // Example: impactScale 2 gives 120 embers, flung about 1.41 times faster than at scale 1.
        int embers = (int) (60D * m.impactScale);
        // While the list holds MAX_SPARKS or fewer, every ember of the burst is added even if that
        // exceeds the cap. Only an already oversized list trims the burst.
        for (int i = 0; i < embers && sparks.size() < MAX_SPARKS + embers; i++) {
            Spark s = new Spark();
            s.world = true;
            s.pos = im.at;
            double ang = RANDOM.m_188500_() * Math.PI * 2D;
            double speed = (0.15D + RANDOM.m_188500_() * 0.45D) * Math.sqrt(m.impactScale);
            s.vel = new Vec3(Math.cos(ang) * speed, 0.1D + RANDOM.m_188500_() * 0.45D,
                    Math.sin(ang) * speed);
            s.life = 20 + RANDOM.m_188503_(25);
            s.color = RANDOM.m_188503_(3) == 0 ? WHITE : m.color;
            s.size = 0.25D + RANDOM.m_188500_() * 0.35D;
            sparks.add(s);
        }
    }

    // ------------------------------------------------------------------
    //                              Render
    // ------------------------------------------------------------------

    /**
     * Renders meteors, sparks, impacts, fallen stars and light columns as additive,
     * full-bright quads, one texture batch at a time.
     */
    public static void render(WorldRenderContext ctx) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        List<FallenStar> dropped = new ArrayList<>();
        for (Entity e : level.m_104735_())
            if (e instanceof FallenStar star) dropped.add(star);
        // Returning here, before any render state is touched, leaves nothing to restore.
        if (meteors.isEmpty() && sparks.isEmpty() && impacts.isEmpty()
                && dropped.isEmpty() && beacons.isEmpty()) return;

        float pt = ctx.tickDelta();
        Camera cam = ctx.camera();
        Vec3 camPos = cam.m_90583_();
        Vector3f left = cam.m_252775_();
        Vector3f upVec = cam.m_253028_();
        Vec3 right = new Vec3(-left.x(), -left.y(), -left.z());
        Vec3 up = new Vec3(upVec.x(), upVec.y(), upVec.z());
        Matrix4f pose = ctx.matrixStack().m_85850_().m_252922_();

        // Sky-shower glow dims with star brightness and rain.
        float dark = Mth.m_14036_(level.m_104811_(pt) * 2.2F, 0.35F, 1.0F)
                * (1F - level.m_46722_(pt) * 0.5F);

        // Additive, full-bright, depth-tested without depth writes, so terrain still
        // occludes the streaks.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

        // With additive blending and no depth writes, the order of the texture batches does not
        // change the result.
        BufferBuilder vb = begin(TRAIL);
        for (Meteor m : meteors) { // P1: the body — a wide glow over a bright white core
            double age = m.age + pt;
            float life = fade(m, age) * (m.world ? 1F : dark);
            Vec3 head = rel(head(m, age), m.world, camPos);
            // The trail grows from the start point until it reaches its full length, so it never
            // reaches back past where the meteor began.
            double len = Math.min(m.length, m.speed * age);
            Vec3 tail = head.m_82546_(m.dir.m_82490_(len));
            ribbon(vb, pose, head, tail, m.width * 4D, m.color, 0.85F * life);
            ribbon(vb, pose, head, tail, m.width * 1.1D, WHITE, life);
        }
        end();

        vb = begin(FLARE);
        for (Meteor m : meteors) { // P2: a bloom held at the nose, whatever the angle
            double age = m.age + pt;
            float life = fade(m, age) * (m.world ? 1F : dark);
            Vec3 head = rel(head(m, age), m.world, camPos);
            billboard(vb, pose, head, right, up, m.width * 5D, m.color, 0.8F * life);
        }
        for (Spark s : sparks) { // P3: drifting sparks
            float f = 1F - (s.age + pt) / s.life;
            Vec3 pos = rel(s.pos.m_82549_(s.vel.m_82490_(pt)), s.world, camPos);
            billboard(vb, pose, pos, right, up, s.size * (0.6D + f * 0.6D), s.color,
                    f * (s.world ? 1F : dark));
        }
        for (Impact im : impacts) { // P4: impact flash — grows while fading quickly
            float f = (im.age + pt) / 40F;
            // The flash brightness falls to about 3% by the halfway point of the impact.
            float fade = (float) Math.exp(-f * 7F);
            Vec3 pos = im.at.m_82546_(camPos).m_82520_(0, 0.6D, 0);
            billboard(vb, pose, pos, right, up, (6F + 18F * f) * im.scale, im.color, fade);
            billboard(vb, pose, pos, right, up, 3D * im.scale, WHITE, fade);
        }
        for (FallenStar fs : dropped) { // P5: a fallen star floats in its own light
            Vec3 pos = fs.m_20318_(pt).m_82546_(camPos).m_82520_(0, 1.0D, 0);
            // The glow size pulses between 60% and 100% of its base.
            float pulse = 0.8F + 0.2F * Mth.m_14031_((fs.f_19797_ + pt) * 0.12F);
            billboard(vb, pose, pos, right, up, 3.2D * pulse, fs.golden() ? GOLD : VIOLET, 0.75F);
        }
        end();

        vb = begin(HEAD);
        for (Meteor m : meteors) { // P6: the white nose core
            double age = m.age + pt;
            float life = fade(m, age) * (m.world ? 1F : dark);
            Vec3 head = rel(head(m, age), m.world, camPos);
            billboard(vb, pose, head, right, up, m.width * (m.fireball ? 7 : 5), WHITE, life);
        }
        for (FallenStar fs : dropped) {
            Vec3 pos = fs.m_20318_(pt).m_82546_(camPos).m_82520_(0, 1.0D, 0);
            float pulse = 0.75F + 0.25F * Mth.m_14031_((fs.f_19797_ + pt) * 0.31F);
            billboard(vb, pose, pos, right, up, 2.4D * pulse, WHITE, 0.8F);
        }
        end();

        vb = begin(RING);
        for (Impact im : impacts) { // P7: the impact ring expands and fades
            float f = (im.age + pt) / 40F;
            // The ring radius eases out. At f 0.5 it is 1 + 11 × 0.875 = 10.6 blocks before scale
            // is applied.
            double radius = (1D + 11D * (1D - Math.pow(1F - f, 3D))) * im.scale;
            flat(vb, pose, im.at.m_82546_(camPos).m_82520_(0, 0.15D, 0), radius, im.color, 1F - f);
        }
        end();

        vb = begin(BEAM);
        for (FallenStar fs : dropped) { // P8: a light column marking the fallen star
            Vec3 base = fs.m_20318_(pt).m_82546_(camPos);
            column(vb, pose, base, 0.9D, 48D, fs.golden() ? GOLD : VIOLET, 0.55F);
            column(vb, pose, base, 0.3D, 48D, WHITE, 0.5F);
        }
        for (Beacon b : beacons) { // server-placed columns fade in and out
            float age = (b.age + pt) / b.life;
            // The column fades in over the first eighth of its life and out over the last sixth.
            // At a life of 240 that is 30 ticks in and 40 ticks out.
            float fade = Mth.m_14036_(Math.min(age * 8F, (1F - age) * 6F), 0F, 1F);
            Vec3 base = b.at.m_82546_(camPos);
            column(vb, pose, base, b.width, 64D, b.color, 0.6F * fade);
            column(vb, pose, base, b.width * 0.3D, 64D, WHITE, 0.45F * fade);
        }
        end();

        // Restores the render state changed above.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /** Sky meteors swell in then fade; world fireballs ramp up from half and hold bright. */
    private static float fade(Meteor m, double age) {
        if (m.world) return (float) Mth.m_14008_(0.5D + age / m.life, 0.0D, 1.0D);
        double f = Mth.m_14008_(age / m.life, 0.0D, 1.0D);
        return (float) Math.sin(Math.PI * f);
    }

    private static Vec3 rel(Vec3 pos, boolean world, Vec3 cam) {
        return world ? pos.m_82546_(cam) : pos;
    }

    private static BufferBuilder begin(ResourceLocation texture) {
        RenderSystem.setShaderTexture(0, texture);
        BufferBuilder vb = Tesselator.m_85913_().m_85915_();
        vb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        return vb;
    }

    private static void end() {
        Tesselator.m_85913_().m_85914_();
    }

    /** A streak quad from {@code head} to {@code tail}, oriented camera-lateral. */
    private static void ribbon(BufferBuilder vb, Matrix4f pose, Vec3 head, Vec3 tail,
                               double width, int color, float alpha) {
        Vec3 toCam = head.m_82546_(tail);
        Vec3 lateral = toCam.m_82537_(head);
        if (lateral.m_82556_() < 1e-8D) return;
        lateral = lateral.m_82541_().m_82490_(width / 2D);
        vertex(vb, pose, head.m_82549_(lateral), 0F, 0F, color, alpha);
        vertex(vb, pose, head.m_82546_(lateral), 0F, 1F, color, alpha);
        vertex(vb, pose, tail.m_82546_(lateral), 1F, 1F, color, alpha);
        vertex(vb, pose, tail.m_82549_(lateral), 1F, 0F, color, alpha);
    }

    /** A camera-facing quad centred at {@code c}. */
    private static void billboard(BufferBuilder vb, Matrix4f pose, Vec3 c, Vec3 right,
                                  Vec3 up, double size, int color, float alpha) {
        Vec3 r = right.m_82490_(size / 2D);
        Vec3 u = up.m_82490_(size / 2D);
        vertex(vb, pose, c.m_82546_(r).m_82546_(u), 0F, 1F, color, alpha);
        vertex(vb, pose, c.m_82549_(r).m_82546_(u), 1F, 1F, color, alpha);
        vertex(vb, pose, c.m_82549_(r).m_82549_(u), 1F, 0F, color, alpha);
        vertex(vb, pose, c.m_82546_(r).m_82549_(u), 0F, 0F, color, alpha);
    }

    /** A horizontal quad centred at {@code c}. */
    private static void flat(BufferBuilder vb, Matrix4f pose, Vec3 c, double radius,
                             int color, float alpha) {
        vertex(vb, pose, c.m_82520_(-radius, 0, -radius), 0F, 0F, color, alpha);
        vertex(vb, pose, c.m_82520_(-radius, 0, radius), 0F, 1F, color, alpha);
        vertex(vb, pose, c.m_82520_(radius, 0, radius), 1F, 1F, color, alpha);
        vertex(vb, pose, c.m_82520_(radius, 0, -radius), 1F, 0F, color, alpha);
    }

    /** A vertical light column rising from {@code foot}, its quad turned toward the camera. */
    private static void column(BufferBuilder vb, Matrix4f pose, Vec3 foot, double width,
                               double height, int color, float alpha) {
        // This is perpendicular to the horizontal direction from the camera to the foot, so the
        // column faces the viewer horizontally. The X axis is used when the camera is directly
        // above the foot.
        Vec3 side = new Vec3(-foot.f_82481_, 0, foot.f_82479_);
        if (side.m_82556_() < 1e-6D) side = new Vec3(1, 0, 0);
        side = side.m_82541_().m_82490_(width / 2D);
        Vec3 top = foot.m_82520_(0, height, 0);
        vertex(vb, pose, foot.m_82546_(side), 0F, 1F, color, alpha);
        vertex(vb, pose, foot.m_82549_(side), 1F, 1F, color, alpha);
        vertex(vb, pose, top.m_82549_(side), 1F, 0F, color, alpha);
        vertex(vb, pose, top.m_82546_(side), 0F, 0F, color, alpha);
    }

    private static void vertex(BufferBuilder vb, Matrix4f pose, Vec3 p, float u, float v,
                               int color, float alpha) {
        vb.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_7421_(u, v)
                .m_85950_(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F,
                        (color & 0xFF) / 255F, Mth.m_14036_(alpha, 0F, 1F))
                .m_5752_();
    }
}
