package fr.evbeno.events.auto;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * One kind of automatic event.
 *
 * Entities tagged `recraftevents.auto.<id>` that load while their event is
 * not running are removed.
 */
public interface AutoEvent {

	/**
	 * Also the command literal under /recraftevent and the key looked up in the scheduler weights.
	 */
	String id();

	/**
	 * Joins, kills and ticks reach the event only while this is true.
	 */
	boolean running();

	/**
	 * @param near optional player to host next to, for the manual commands.
	 * @return an error message shown to the operator, or {@code null} if the
	 *         spawn was accepted.
	 */
	String start(MinecraftServer server, ServerPlayer near);

	void stop(MinecraftServer server);

	/** One line for the `status` subcommand. */
	String status();

	/** Re-read the event's own config file. */
	void reload();

	/** Called every server tick while running. */
	default void tick(MinecraftServer server) {}

	/** Whether the scheduler only draws this event at night. */
	default boolean nightOnly() {
		return false;
	}

	default void onKill(ServerPlayer killer, LivingEntity mob) {}

	default void onJoin(ServerPlayer player) {}

	/**
	 * The scoreboard tag every entity of this event must carry, used to clear
	 * stragglers that survived a chunk unload or a save/load cycle.
	 */
	default String tag() {
		// AutoEvents.owner strips this exact prefix to find the event, so the tag must keep it.
		return "recraftevents.auto." + id();
	}
}
