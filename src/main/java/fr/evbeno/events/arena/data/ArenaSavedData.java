/*
 * Keeps one record per player UUID with arena clear counts, a dated daily attempt counter and an
 * optional return point, all stored under one players compound keyed by the UUID string. get
 * fetches the shared instance from the overworld's storage under the name recraftarenas, built by
 * load from stored data or empty otherwise. Attempt counts roll over lazily: the first attempt
 * query on a new date in the configured zone resets the counter and restamps the record.
 */
package fr.evbeno.events.arena.data;

import fr.evbeno.events.arena.config.ArenaConfig;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent arena state : daily tickets, unlocked arenas, and where each
 * player stood before the arena teleported them.
 *
 * Everything is written in the arena mod's own single file.
 */
public final class ArenaSavedData extends SavedData {

	public static final int ARENA_COUNT = 3;

	private final Map<UUID, PlayerRecord> players = new HashMap<>();

	public static ArenaSavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_()
				.m_164861_(ArenaSavedData::load, ArenaSavedData::new, "recraftarenas");
	}

	public Map<UUID, PlayerRecord> all() {
		return players;
	}

	/**
	 * Creates and keeps an empty record on first lookup, so even read-only queries such as
	 * isUnlocked add an entry for an unknown id.
	 */
	public PlayerRecord player(UUID id) {
		return players.computeIfAbsent(id, k -> new PlayerRecord());
	}

	/** Today's date in the configured reset zone, falling back to Europe/Paris. */
	public static String today() {
		ZoneId zone;
		try {
			// Any failure here, such as an unknown zone id or a null setting, lands in the
			// fallback; the result is an ISO date string compared by equality with each record's
			// stamp.
			zone = ZoneId.of(ArenaConfig.get().resetZone);
		} catch (Exception e) {
			zone = ZoneId.of("Europe/Paris");
		}
		return LocalDate.now(zone).toString();
	}

	/** @return how many attempts are still available today. */
	public int attemptsLeft(UUID id) {
		PlayerRecord record = player(id);
		String today = today();
		if (!today.equals(record.day)) {
			record.day = today;
			record.attempts = 0;
			m_77762_();
		}
		// Clamped at zero: with 3 attempts per day and 5 used, say after the limit was lowered, it
		// returns 0 rather than -2.
		return Math.max(0, ArenaConfig.get().attemptsPerDay - record.attempts);
	}

	public void consumeAttempt(UUID id) {
		// Called for its day rollover, so the increment lands on today's count; the result is
		// ignored and nothing here refuses a use when none are left.
		attemptsLeft(id);
		player(id).attempts++;
		m_77762_();
	}

	/** Gives back one attempt, never going below zero. */
	public void refundAttempt(UUID id) {
		PlayerRecord record = player(id);
		if (record.attempts > 0) record.attempts--;
		m_77762_();
	}

	public boolean isUnlocked(UUID id, int arena) {
		// Arena 0 is always open; arena n checks clears[n - 1], so arena must lie between 0 and
		// ARENA_COUNT or the index throws.
		return arena == 0 || player(id).clears[arena - 1] >= ArenaConfig.get().unlockLevel;
	}

	private static ArenaSavedData load(CompoundTag tag) {
		ArenaSavedData data = new ArenaSavedData();
		CompoundTag list = tag.m_128469_("players");
		for (String key : list.m_128431_()) {
			data.players.put(UUID.fromString(key), PlayerRecord.load(list.m_128469_(key)));
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		CompoundTag list = new CompoundTag();
		players.forEach((id, record) -> list.m_128365_(id.toString(), record.save()));
		tag.m_128365_("players", list);
		return tag;
	}

	/** Everything one player keeps between logins. */
	public static final class PlayerRecord {
		public final int[] clears = new int[ARENA_COUNT];
		public String day = "";
		public int attempts;
		/** Where the arena fetched them from. */
		public ReturnPoint returnPoint;

		CompoundTag save() {
			CompoundTag t = new CompoundTag();
			t.m_128385_("clears", clears);
			t.m_128359_("day", day);
			t.m_128405_("attempts", attempts);
			if (returnPoint != null) t.m_128365_("return", returnPoint.save());
			return t;
		}

		static PlayerRecord load(CompoundTag t) {
			PlayerRecord r = new PlayerRecord();
			int[] c = t.m_128465_("clears");
			// Shorter stored arrays leave the remaining clears at zero, longer ones are cut to
			// ARENA_COUNT.
			System.arraycopy(c, 0, r.clears, 0, Math.min(c.length, ARENA_COUNT));
			r.day = t.m_128461_("day");
			r.attempts = t.m_128451_("attempts");
			// 10 is the compound tag type
			if (t.m_128425_("return", 10)) {
				r.returnPoint = ReturnPoint.load(t.m_128469_("return"));
			}
			return r;
		}
	}

	public record ReturnPoint(String dimension, double x, double y, double z,
	                          float yaw, float pitch, int gameMode) {
		CompoundTag save() {
			CompoundTag t = new CompoundTag();
			t.m_128359_("dim", dimension);
			t.m_128347_("x", x);
			t.m_128347_("y", y);
			t.m_128347_("z", z);
			t.m_128350_("yaw", yaw);
			t.m_128350_("pitch", pitch);
			t.m_128405_("mode", gameMode);
			return t;
		}

		static ReturnPoint load(CompoundTag t) {
			return new ReturnPoint(t.m_128461_("dim"), t.m_128459_("x"), t.m_128459_("y"),
					t.m_128459_("z"), t.m_128457_("yaw"), t.m_128457_("pitch"), t.m_128451_("mode"));
		}
	}
}
