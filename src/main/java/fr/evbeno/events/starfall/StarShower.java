package fr.evbeno.events.starfall;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.network.Net;
import fr.evbeno.events.network.StarfallS2C;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The shower: a trickle of falling stars from a radiant in the sky, each one landing at a
 * random point near a player after a slow, visible plunge on the client.
 */
public final class StarShower {

	/** Ticks from the moment a star is seen to the moment it touches down. */
	static final int FLIGHT_TICKS = 30;

	/**
	 * Replaced wholesale on each server start and on reload, so a shower already running picks up
	 * new delays, caps and loot on its next use.
	 */
	private static StarfallConfig CONFIG = new StarfallConfig();
	private static MinecraftServer SERVER;

	/** Server tick the shower ends on, -1 when none is running. */
	private static long END_TICK = -1;
	/** Server tick of the next landing. */
	private static long NEXT_LANDING;
	/** Radiant direction, the shower always comes from the same part of the sky. */
	private static Vec3 RADIANT = new Vec3(0, 1, 0);

	/**
	 * hitsAt is an absolute server tick; the landing is resolved on the first tick at or after it.
	 */
	private record Landing(ServerLevel level, Vec3 at, boolean golden, long hitsAt) {}

	private static final List<Landing> LANDINGS = new ArrayList<>();
	/**
	 * Kept so the cap in land() and the status line can count stars on the ground; dead ones are
	 * dropped each tick.
	 */
	private static final List<FallenStar> STARS = new ArrayList<>();

	/** Counters of the current shower, for the status line and the end of show message. */
	private static int landed;
	private static int collected;

	private StarShower() {}

	// --- lifecycle ----------------------------------------------------------------------

	static void serverStarted(MinecraftServer server) {
		SERVER = server;
		CONFIG = StarfallConfig.load();
		StarMerchantShop.reload();
	}

	static void serverStopping() {
		// With SERVER null, start, stop and tick do nothing until the next server start.
		END_TICK = -1;
		LANDINGS.clear();
		STARS.clear();
		SERVER = null;
	}

	static void reload() {
		CONFIG = StarfallConfig.load();
		StarMerchantShop.reload();
	}

	// --- shower -------------------------------------------------------------------------

	public static boolean running() {
		return END_TICK >= 0;
	}

	private static long now() {
		// Callers check SERVER for null first; this would throw otherwise.
		return SERVER.m_129783_().m_46467_();
	}

	/**
	 * Start a shower. A non positive duration uses the configured one. The radiant is rolled
	 * once so each shower has its own direction, stars arc in from there.
	 */
	public static void start(int seconds) {
		if (SERVER == null) return;
		RandomSource r = SERVER.m_129783_().f_46441_;
		// Seconds to ticks at 20 per second, e.g. 600 s gives 12000 ticks.
		int ticks = (seconds > 0 ? seconds : CONFIG.durationSeconds) * 20;
		double azimuth = r.m_188500_() * Math.PI * 2;
		// Elevation is 45 to 65 degrees, so the radiant always has a horizontal part of at least
		// cos 65°, about 0.42.
		double elevation = Math.toRadians(45 + r.m_188500_() * 20);
		// A unit vector: the horizontal parts scale by cos(elevation) and the vertical one is
		// sin(elevation).
		Vec3 trail = new Vec3(
			Math.cos(azimuth) * Math.cos(elevation),
			Math.sin(elevation),
			Math.sin(azimuth) * Math.cos(elevation)
		);
		RADIANT = trail;
		END_TICK = now() + ticks;
		// The first landing comes 160 ticks (8 s) after the start, then at the configured spacing.
		NEXT_LANDING = now() + 160;
		landed = 0;
		collected = 0;
		Net.toAll(SERVER, StarfallS2C.state(ticks, (float) CONFIG.intensity, trail));

		// Something is coming.
		for (ServerPlayer p : SERVER.m_129783_().m_6907_()) {
			p.m_6330_(SoundEvents.f_11736_, SoundSource.AMBIENT, 0.8f, 1.6f);
			p.m_6330_(SoundEvents.f_144243_, SoundSource.AMBIENT, 1.5f, 0.6f);
		}

		EvbenoEvents.LOGGER.info("[EvbenoEvents] Star shower started for {} s.", ticks / 20);
	}

	/** Stop the shower. Stars already on the ground stay where they are. */
	public static void stop() {
		if (SERVER == null || !running()) return;
		END_TICK = -1;
		// A zero length and zero intensity tell clients the shower is over.
		Net.toAll(SERVER, StarfallS2C.state(0, 0f, RADIANT));
		EvbenoEvents.LOGGER.info("[EvbenoEvents] Star shower over, {} stars landed, {} shards picked up.", landed, collected);
	}

	static void tick(MinecraftServer server) {
		if (SERVER == null) return;
		long t = now();

		// Stars landing this tick.
		Iterator<Landing> it = LANDINGS.iterator();
		while (it.hasNext()) {
			Landing l = it.next();
			// Removed before impact, so a landing whose impact throws is not retried on every
			// later tick.
			if (t >= l.hitsAt()) {
				it.remove();
				impact(l);
			}
		}

		// Forget stars that are no longer alive.
		STARS.removeIf(s -> !s.m_6084_());

		// Stars in flight still land and dead stars are still cleared after the shower ends; only
		// new landings stop.
		if (!running()) return;

		if (t >= END_TICK) {
			stop();
			return;
		}
		if (t >= NEXT_LANDING) {
			RandomSource r = SERVER.m_129783_().f_46441_;
			// Math.max keeps the upper bound from falling below the lower one. With 20 and 40 s
			// the next landing is 400 to 800 ticks away.
			NEXT_LANDING = t + 20L * Mth.m_216271_(r, CONFIG.landingMinSeconds, Math.max(CONFIG.landingMinSeconds, CONFIG.landingMaxSeconds));
			List<ServerPlayer> targets = SERVER.m_129783_().m_6907_().stream()
				.filter(p -> !p.m_5833_())
				.toList();
			if (!targets.isEmpty()) {
				// goldenChance 0.1 makes about one landing in ten golden.
				land(targets.get(r.m_188503_(targets.size())), r.m_188500_() < CONFIG.goldenChance);
			}
		}
	}

	// --- landings -----------------------------------------------------------------------

	/**
	 * Send a star falling near a player. The flight is shown to every nearby client, the star
	 * is created at the end of it. False when no valid landing spot was found or the cap is hit.
	 */
	public static boolean land(ServerPlayer near, boolean golden) {
		if (!(near.m_9236_() instanceof ServerLevel level)) return false;
		// Stars still in flight count toward the cap, so a burst of landings cannot overshoot
		// maxStars.
		if (STARS.size() + LANDINGS.size() >= CONFIG.maxStars) return false;
		RandomSource r = level.f_46441_;

		for (int tries = 0; tries < 12; tries++) {
			double azimuth = r.m_188500_() * Math.PI * 2;
			// Math.max(0, ...) makes every distance equal the minimum when the maximum is set
			// below it. Defaults give 18 to 56 blocks.
			double distance = CONFIG.landingMinDistance
				+ r.m_188500_() * Math.max(0, CONFIG.landingMaxDistance - CONFIG.landingMinDistance);
			int x = Mth.m_14107_(near.m_20185_() + Math.cos(azimuth) * distance);
			int z = Mth.m_14107_(near.m_20189_() + Math.sin(azimuth) * distance);
			// Chunk coordinates, 16 blocks each; the arithmetic shift rounds down, so x = -1 is
			// chunk -1.
			if (!level.m_7232_(x >> 4, z >> 4)) continue;

			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			// The heightmap gives the first free height, so the ground block is one below it.
			BlockPos ground = new BlockPos(x, y - 1, z);
			if (!level.m_6425_(ground).m_76178_()) continue;
			if (!level.m_6425_(ground.m_7494_()).m_76178_()) continue;

			Vec3 to = new Vec3(x + 0.5, y + 0.4, z + 0.5);
			// The star comes in from the radiant's side, high above the landing spot.
			Vec3 side = new Vec3(RADIANT.f_82479_, 0, RADIANT.f_82481_).m_82541_().m_82490_(60 + r.m_188500_() * 20);
			// The star starts 120 blocks above the landing spot and 60 to 80 blocks out toward the
			// radiant.
			Vec3 from = to.m_82520_(side.f_82479_, 120, side.f_82481_);

			LANDINGS.add(new Landing(level, to, golden, now() + FLIGHT_TICKS));
			for (ServerPlayer p : level.m_6907_()) {
				// Squared distance avoids a square root: only players within 220 blocks (48400
				// squared) see the flight.
				if (p.m_20238_(to) < 220D * 220D) {
					Net.toClient(p, StarfallS2C.land(from, to, FLIGHT_TICKS, golden));
				}
			}
			// Counted when the flight starts, including landings sent by command outside a shower.
			landed++;
			return true;
		}
		return false;
	}

	private static void impact(Landing l) {
		ServerLevel level = l.level();
		Vec3 at = l.at();
		RandomSource r = level.f_46441_;

		FallenStar star = new FallenStar(FallenStar.FALLEN_STAR, level);
		int shards = Mth.m_216271_(r, CONFIG.shardsMin, Math.max(CONFIG.shardsMin, CONFIG.shardsMax));
		// Golden stars multiply the roll, e.g. 1 to 3 shards times 3 gives 3 to 9.
		if (l.golden()) shards *= Math.max(1, CONFIG.goldenMultiplier);
		// Lifetime is passed in ticks: 180 s is 3600 ticks.
		star.setup(l.golden(), shards, CONFIG.starLifetimeSeconds * 20);
		star.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, r.m_188501_() * 360f, 0f);
		level.m_7967_(star);
		STARS.add(star);

		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11931_, SoundSource.AMBIENT, 6f, 0.6f);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144050_, SoundSource.AMBIENT, 3f, 0.5f);
		level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_276532_, SoundSource.AMBIENT, 3f, 0.8f);
		level.m_8767_(ParticleTypes.f_123815_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 60, 0.3, 0.3, 0.3, 0.35);
		level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 40, 0.6, 0.4, 0.6, 0.15);
		level.m_8767_(ParticleTypes.f_123777_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.8, 0.1, 0.8, 0.01);
	}

	// --- collection ---------------------------------------------------------------------

	/** Counts shards a player picked up during the shower. */
	static void collected(ServerPlayer who, int shards) {
		collected += shards;
	}

	/** A joining player is brought up to date with the running shower, if any. */
	static void onJoin(ServerPlayer player) {
		if (running()) {
			// Remaining ticks, so a joining client ends the shower at the same moment as the
			// others.
			Net.toClient(player, StarfallS2C.state((int) (END_TICK - now()), (float) CONFIG.intensity, RADIANT));
		}
	}

	// --- inspection ---------------------------------------------------------------------

	/** Status line for /starfall status. */
	public static String status() {
		if (!running()) {
			return "No star shower. " + STARS.size() + " fallen star(s) on the ground.";
		}
		// Whole seconds, rounded down.
		long remaining = (END_TICK - now()) / 20;
		return "Star shower, " + remaining + " s left, " + landed + " landed, " + STARS.size()
			+ " on the ground, " + collected + " shard(s) picked up.";
	}

	public static List<FallenStar> stars() {
		// A copy, so callers can iterate while tick() removes dead stars.
		return List.copyOf(STARS);
	}

	/** Land every pending star now. */
	public static void landNow() {
		// Iterates a copy because removing from LANDINGS while looping over it would throw.
		for (Landing l : List.copyOf(LANDINGS)) {
			LANDINGS.remove(l);
			impact(l);
		}
	}
}
