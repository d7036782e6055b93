package fr.evbeno.events.starfall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.FabricLoader;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * config/recraftevents/starfall.json.
 *
 *  - Written through a temporary file and ATOMIC_MOVE, falling back to a plain replace on
 *    filesystems that refuse an atomic move, so a half written file does not remain.
 *  - A readable file is written back, so values it lacks appear with their defaults.
 *  - A damaged file drops to defaults but is not overwritten.
 */
public final class StarfallConfig {

	/**
	 * Pretty printing keeps the file easy to edit by hand; without HTML escaping characters such
	 * as < and = are written as they are.
	 */
	private static final Gson GSON = new GsonBuilder()
		.setPrettyPrinting()
		.disableHtmlEscaping()
		.create();

	// --- auto scheduling ----------------------------------------------------------------

	/** Length of a shower in seconds. */
	public int durationSeconds = 600;

	/** Intensity of the shower, sent to clients. */
	public double intensity = 1.0;

	/** Landings are spaced at random between these two delays, in seconds. */
	public int landingMinSeconds = 20;
	public int landingMaxSeconds = 40;

	/** Distance range, in blocks, between a star and the player it is aimed next to. */
	public int landingMinDistance = 18;
	public int landingMaxDistance = 56;

	/** Seconds a fallen star stays on the ground. */
	public int starLifetimeSeconds = 180;

	/** Cap on fallen and falling stars at once, no new star lands beyond it. */
	public int maxStars = 16;

	// --- loot ---------------------------------------------------------------------------

	/** Shards a fallen star holds. */
	public int shardsMin = 1;
	public int shardsMax = 3;

	/** Chance, 0.0 to 1.0, that an auto scheduled landing is a golden star. */
	public double goldenChance = 0.1;
	/** Shard multiplier on golden stars. */
	public int goldenMultiplier = 3;

	// --- io -----------------------------------------------------------------------------

	private static Path file() {
		return FabricLoader.getInstance().getConfigDir()
			.resolve("recraftevents").resolve("starfall.json");
	}

	public static StarfallConfig load() {
		Path file = file();
		if (Files.exists(file)) {
			StarfallConfig cfg;
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				// Gson fills a new instance, so keys missing from the file keep the field
				// defaults. An empty file gives null and falls through to a fresh default file.
				cfg = GSON.fromJson(reader, StarfallConfig.class);
			} catch (Exception e) {
				// The defaults are not written back over a file that could not be read.
				EvbenoEvents.LOGGER.error("[EvbenoEvents] starfall.json could not be read, defaults used.", e);
				return new StarfallConfig();
			}
			if (cfg != null) {
				// Rewrites a readable file so newly added keys show up with their defaults. No
				// range check is made here.
				save(file, cfg);
				return cfg;
			}
		}
		StarfallConfig cfg = new StarfallConfig();
		save(file, cfg);
		return cfg;
	}

	private static void save(Path file, StarfallConfig cfg) {
		try {
			Files.createDirectories(file.getParent());
			// The temporary file sits in the same directory, so the move stays on one filesystem.
			Path sibling = file.resolveSibling(file.getFileName() + ".tmp");
			try (Writer writer = Files.newBufferedWriter(sibling, StandardCharsets.UTF_8)) {
				GSON.toJson(cfg, writer);
			}
			try {
				Files.move(sibling, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				// Without ATOMIC_MOVE a reader may briefly see the old file, but never a partly
				// written one.
				Files.move(sibling, file, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// Write errors are only logged; the loaded values are still used.
			EvbenoEvents.LOGGER.error("[EvbenoEvents] starfall.json could not be written.", e);
		}
	}
}
