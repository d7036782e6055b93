/*
 * Runs six automatic events on one server: server hooks forward joins, kills of tagged mobs and
 * each tick to whichever events are running, and operator commands under recraftevent start, stop
 * or inspect each event and toggle the scheduler. A tick counter reset at server start drives a
 * weighted random draw whenever it passes nextDraw, provided no event is running and enough
 * non-spectating overworld players are online. Entities carrying an event tag that load while that
 * event is idle are queued and discarded on the following tick. Scheduler settings live in
 * scheduler.json, read on start and on reload and written when the scheduler is toggled.
 */
package fr.evbeno.events.auto;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.CommandRegistrationCallback;
import fr.evbeno.events.platform.ServerEntityEvents;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerLivingEntityEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerTickEvents;
import fr.evbeno.events.schedule.EventSchedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Registration, commands and scheduler for the automatic events.
 */
public final class AutoEvents {

	/** The persisted scheduler settings. */
	public static final class Config {
		public boolean enabled = true;
		/** The scheduler never draws while the server is quieter than that. */
		public int minPlayers = 2;
		/** Wait before the very first draw after startup. */
		public int firstMinutes = 25;
		/** Bounds of the wait between two draws. */
		public int minMinutes = 35;
		public int maxMinutes = 60;
		/** A weight of 0 removes the event from the rotation. */
		public Map<String, Integer> weights = new LinkedHashMap<>();

		/**
		 * Weights for the six shipped events; an id missing from the map counts as weight 0 in
		 * draw.
		 */
		static Config defaults() {
			Config c = new Config();
			c.weights.put("meteor", 3);
			c.weights.put("rift", 3);
			c.weights.put("bounty", 3);
			c.weights.put("pinata", 2);
			c.weights.put("bloodmoon", 2);
			c.weights.put("starfall", 2);
			return c;
		}
	}

	private static final String FILE = "scheduler.json";

	// The six events, each also driven by the operator with its own commands.
	private static final List<AutoEvent> EVENTS = new ArrayList<>();
	/**
	 * Tagged entities seen loading while their event was idle; filled by the load hook and emptied
	 * on the next tick or at shutdown.
	 */
	private static final List<Entity> leftovers = new ArrayList<>();

	private static Config config = Config.defaults();
	private static MinecraftServer server;
	/**
	 * Server ticks since the last start; nextDraw is compared against it, with 20 ticks taken as
	 * one second.
	 */
	private static long ticks;
	private static long nextDraw;

	private AutoEvents() {}

	public static void register() {
		Pinata.registerEntity();
		EVENTS.add(new Meteor());
		EVENTS.add(new Rift());
		EVENTS.add(new Bounty());
		EVENTS.add(new Pinata());
		EVENTS.add(new BloodMoonEvent());
		EVENTS.add(new StarfallEvent());

		ServerLifecycleEvents.SERVER_STARTED.register(s -> {
			server = s;
			ticks = 0;
			reload();
			// 25 minutes gives 30000 ticks; a setting below 1 is raised to one minute.
			nextDraw = 20L * 60 * Math.max(1, config.firstMinutes);
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
			for (AutoEvent event : EVENTS) {
				if (event.running()) event.stop(s);
			}
			leftovers.clear();
			// With server null, tick returns early until the next start.
			server = null;
		});
		ServerTickEvents.END_SERVER_TICK.register(s -> tick(s));

		ServerPlayConnectionEvents.JOIN.register((handler, sender, s) -> {
			for (AutoEvent event : EVENTS) {
				if (event.running()) event.onJoin(handler.m_142253_());
			}
		});
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			AutoEvent event = owner(entity);
			ServerPlayer killer = Mobs.player(source.m_7639_());
			// Only kills credited to a player, of mobs whose tag names a running event, reach that
			// event.
			if (event != null && event.running() && killer != null) {
				event.onKill(killer, entity);
			}
		});

		// Anything a previous run left tagged is queued for removal on the next
		// tick once its chunk reloads.
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			// This tests for the exact tag recraftevents.auto; the owning event is then read from
			// the longer per-event tag.
			if (entity.m_19880_().contains("recraftevents.auto")) {
				AutoEvent event = owner(entity);
				if (event == null || !event.running()) leftovers.add(entity);
			}
		});

		CommandRegistrationCallback.EVENT.register((dispatcher, ctx, selection) -> {
			LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("recraftevent")
					.requires(s -> s.m_6761_(2));
			root.then(EventSchedule.command());
			root.then(Commands.m_82127_("list").executes(c -> {
				for (AutoEvent event : EVENTS) {
					c.getSource().m_288197_(
							() -> Component.m_237113_(event.id() + "  " + event.status()), false);
				}
				// The command result is the number of events listed.
				return EVENTS.size();
			}));
			root.then(Commands.m_82127_("auto")
					.then(Commands.m_82127_("on").executes(c -> scheduler(c.getSource(), true)))
					.then(Commands.m_82127_("off").executes(c -> scheduler(c.getSource(), false))));
			root.then(Commands.m_82127_("next").executes(c -> {
				c.getSource().m_288197_(
						() -> Component.m_237113_(next()), false);
				return 1;
			}));
			root.then(Commands.m_82127_("reload").executes(c -> {
				reload();
				c.getSource().m_288197_(
						() -> Component.m_237113_("Event configs read again."), true);
				return 1;
			}));
			for (AutoEvent event : EVENTS) {
				root.then(Commands.m_82127_(event.id())
						.then(Commands.m_82127_("start")
								.executes(c -> start(c.getSource(), event, null))
								.then(Commands.m_82129_("player", EntityArgument.m_91466_())
										.executes(c -> start(c.getSource(), event,
												EntityArgument.m_91474_(c, "player")))))
						.then(Commands.m_82127_("stop").executes(c -> {
							// Stopping an idle event does nothing, but its status is still
							// reported.
							if (event.running()) event.stop(c.getSource().m_81377_());
							c.getSource().m_288197_(
									() -> Component.m_237113_(event.id() + ": " + event.status()), true);
							return 1;
						}))
						.then(Commands.m_82127_("status").executes(c -> {
							c.getSource().m_288197_(
									() -> Component.m_237113_(event.id() + ": " + event.status()), false);
							return 1;
						})));
			}
			dispatcher.register(root);
		});
	}

	/**
	 * Returns 1 when the event accepted the start, 0 when it was already running or returned an
	 * error message.
	 */
	private static int start(CommandSourceStack source, AutoEvent event, ServerPlayer near) {
		if (event.running()) {
			source.m_81352_(Component.m_237113_(event.id() + " is already running."));
			return 0;
		}
		String error = event.start(source.m_81377_(), near);
		if (error != null) {
			source.m_81352_(Component.m_237113_(event.id() + ": " + error));
			return 0;
		}
		source.m_288197_(() -> Component.m_237113_(event.id() + ": " + event.status()), true);
		return 1;
	}

	private static int scheduler(CommandSourceStack source, boolean on) {
		config.enabled = on;
		// Saved at once so the toggle survives a reload, which reads the file again.
		JsonFile.save(FILE, config);
		source.m_288197_(() -> Component.m_237113_(
				"Automatic events " + (on ? "on. " + next() : "off.")), true);
		return 1;
	}

	private static String next() {
		if (!config.enabled) return "The scheduler is off.";
		// Ticks left become seconds: 7300 ticks give 365 s, shown as 6 min 5 s; an overdue draw
		// shows 0.
		long left = Math.max(0, nextDraw - ticks) / 20;
		return "Next draw in " + left / 60 + " min " + left % 60 + " s, with at least "
				+ config.minPlayers + " players.";
	}

	private static void reload() {
		config = JsonFile.load(FILE, Config.class, Config::defaults);
		for (AutoEvent event : EVENTS) {
			event.reload();
		}
	}

	public static List<AutoEvent> events() {
		return EVENTS;
	}

	public static AutoEvent byId(String id) {
		for (AutoEvent event : EVENTS) {
			if (event.id().equals(id)) return event;
		}
		return null;
	}

	private static AutoEvent owner(Entity entity) {
		for (String tag : entity.m_19880_()) {
			if (tag.startsWith("recraftevents.auto.")) {
				// The first tag with the prefix decides: recraftevents.auto.meteor yields meteor,
				// and an unknown id yields null as if untagged.
				return byId(tag.substring("recraftevents.auto".length() + 1));
			}
		}
		return null;
	}

	private static void tick(MinecraftServer s) {
		if (server == null) return; // not started yet, or already stopping
		ticks++;

		// Discard tagged entities that loaded while their event was not running.
		if (!leftovers.isEmpty()) {
			for (Entity entity : leftovers) {
				// Removal is deferred to here; entities already removed by other means are
				// skipped.
				if (!entity.m_213877_()) entity.m_146870_();
			}
			leftovers.clear();
		}

		boolean any = false;
		for (AutoEvent event : EVENTS) {
			if (!event.running()) continue;
			any = true;
			// A throwing event is logged and stopped so the exception does not escape the tick
			// hook and the remaining events still tick.
			try {
				event.tick(server);
			} catch (RuntimeException e) {
				EvbenoEvents.LOGGER.error("[EvbenoEvents] Event {} failed and is stopped.", event.id(), e);
				try {
					event.stop(server);
				} catch (RuntimeException again) {
					EvbenoEvents.LOGGER.error("[EvbenoEvents] Event {} could not stop cleanly.", event.id(), again);
				}
			}
		}

		if (!config.enabled || ticks < nextDraw) return;
		// A running event or too few players postpones the check by 1200 ticks instead of
		// rescheduling a full interval.
		if (any || players(server).size() < config.minPlayers) {
			nextDraw = ticks + 20L * 60; // check again in a minute
			return;
		}

		RandomSource random = server.m_129783_().f_46441_;
		int min = Math.max(1, config.minMinutes);
		// The next draw is set before drawing, so even a draw where every event fails waits a full
		// interval; minMinutes below 1 becomes 1 and maxMinutes below minMinutes is raised to it.
		nextDraw = ticks + 20L * 60 * Mth.m_216271_(random, min, Math.max(min, config.maxMinutes));
		draw(random);
	}

	/** Weighted draw ; an event that cannot start is dropped from this draw only. */
	private static void draw(RandomSource random) {
		List<AutoEvent> pool = new ArrayList<>();
		for (AutoEvent event : EVENTS) {
			// Night-only events join the pool only while the overworld is in its night window.
			if (config.weights.getOrDefault(event.id(), 0) > 0
					&& (!event.nightOnly() || night(server))) {
				pool.add(event);
			}
		}
		while (!pool.isEmpty()) {
			int total = 0;
			for (AutoEvent event : pool) total += config.weights.get(event.id());
			int roll = random.m_188503_(total);
			// Fallback if the loop never drops below zero; each pooled event has a positive
			// weight, so get never returns null here.
			AutoEvent picked = pool.get(pool.size() - 1);
			for (AutoEvent event : pool) {
				// With weights 3, 3, 3, 2 a roll of 4 goes to 1 after the first and -2 after the
				// second, picking the second event.
				roll -= config.weights.get(event.id());
				if (roll < 0) {
					picked = event;
					break;
				}
			}
			String error = picked.start(server, null);
			if (error == null) {
				EvbenoEvents.LOGGER.info("[EvbenoEvents] Scheduler started {}.", picked.id());
				return;
			}
			EvbenoEvents.LOGGER.info("[EvbenoEvents] Scheduler could not start {}: {}", picked.id(), error);
			// Only this draw loses the event; the loop redraws among the rest with the smaller
			// total, and an empty pool ends the draw with nothing started.
			pool.remove(picked);
		}
	}

	/** Night is judged on the overworld. */
	public static boolean night(MinecraftServer server) {
		long time = server.m_129783_().m_46468_() % 24000;
		// Day time 37000 leaves 13000 and counts as night; a negative remainder falls outside the
		// window.
		return time >= 13000 && time < 23000;
	}

	public static List<ServerPlayer> players(MinecraftServer server) {
		return server.m_129783_().m_6907_().stream().filter(p -> !p.m_5833_()).toList();
	}

	/**
	 * Who hosts an event : the player the operator named if they are in the
	 * overworld and not spectating, or a random non-spectator overworld player
	 * for an automatic draw.
	 */
	public static ServerPlayer host(MinecraftServer server, ServerPlayer near) {
		if (near != null) {
			// A named player outside the overworld or spectating gives null rather than a random
			// pick.
			return near.m_9236_() == server.m_129783_() && !near.m_5833_() ? near : null;
		}
		List<ServerPlayer> players = players(server);
		return players.isEmpty() ? null : players.get(server.m_129783_().f_46441_.m_188503_(players.size()));
	}

	public static void announce(MinecraftServer server, Component message) {
		server.m_6846_().m_240416_(message, false);
	}

	public static ServerLevel overworld(MinecraftServer server) {
		return server.m_129783_();
	}

	/** Whether the entity carries the event's tag. */
	public static boolean tagged(LivingEntity entity, AutoEvent event) {
		// Exact match on the per-event tag, not a prefix test.
		return entity.m_19880_().contains(event.tag());
	}
}
