/*
 * Wires the star shower into the server, then exposes it through the /starfall command tree, gated
 * at permission level 2. Server start and stop are forwarded to StarShower, each end of server
 * tick runs its tick, and each joining player is passed to onJoin so a running shower reaches
 * them. Subcommands start, stop, status, land, reload and merchant call into StarShower or the
 * merchant helpers below, and every branch reports back through the command source.
 */
package fr.evbeno.events.starfall;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.CommandRegistrationCallback;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerTickEvents;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Entry point for the star shower feature: server events and the /starfall command. */
public final class StarfallEvents {

	private StarfallEvents() {}

	public static void register() {
		FallenStar.register();
		StarMerchant.register();

		ServerLifecycleEvents.SERVER_STARTED.register(StarShower::serverStarted);
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> StarShower.serverStopping());
		// A runtime exception from a tick is logged and the shower stopped rather than left to
		// escape the server tick. Stop resets the end tick before it broadcasts, so even if that
		// broadcast throws, the shower counts as ended and only landings and cleanup run on later
		// ticks.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			try {
				StarShower.tick(server);
			} catch (RuntimeException e) {
				EvbenoEvents.LOGGER.error("[EvbenoEvents] Star shower failed and is stopped.", e);
				try {
					StarShower.stop();
				} catch (RuntimeException again) {
					EvbenoEvents.LOGGER.error("[EvbenoEvents] Star shower could not stop cleanly.", again);
				}
			}
		});

		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
			// Platform handler -> vanilla player.
			StarShower.onJoin(handler.m_142253_()));

		CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) ->
			dispatcher.register(Commands.m_82127_("starfall")
				.requires(src -> src.m_6761_(2))
				// --- shower ---------------------------------------------------------------
				.then(Commands.m_82127_("start")
					.executes(ctx -> {
						// Zero makes start fall back to the configured duration, 600 seconds by
						// default.
						StarShower.start(0);
						ctx.getSource().m_288197_(() -> Component.m_237113_(StarShower.status()), true);
						return 1;
					})
					.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(10, 7200))
						.executes(ctx -> {
							// The parser already holds seconds to 10 through 7200, so start always
							// gets a positive value; 30 becomes 600 ticks.
							StarShower.start(IntegerArgumentType.getInteger(ctx, "seconds"));
							ctx.getSource().m_288197_(() -> Component.m_237113_(StarShower.status()), true);
							return 1;
						})))
				.then(Commands.m_82127_("stop")
					.executes(ctx -> {
						// Stop does nothing when no shower runs, yet the status line is still sent
						// so the operator sees the state.
						StarShower.stop();
						ctx.getSource().m_288197_(() -> Component.m_237113_(StarShower.status()), true);
						return 1;
					}))
				.then(Commands.m_82127_("status")
					.executes(ctx -> {
						// The status reply passes false where the other replies pass true, so only
						// this reply is not shared beyond the sender.
						ctx.getSource().m_288197_(() -> Component.m_237113_(StarShower.status()), false);
						return 1;
					}))
				// --- stars ----------------------------------------------------------------
				.then(Commands.m_82127_("land")
					.executes(ctx -> land(ctx.getSource().m_81375_(), false, ctx.getSource()))
					.then(Commands.m_82129_("player", EntityArgument.m_91466_())
						.executes(ctx -> land(EntityArgument.m_91474_(ctx, "player"), false,
								ctx.getSource()))
						.then(Commands.m_82127_("golden")
							.executes(ctx -> land(EntityArgument.m_91474_(ctx, "player"), true,
								ctx.getSource())))))
				// --- config ---------------------------------------------------------------
				.then(Commands.m_82127_("reload")
					.executes(ctx -> {
						// Rereads both config files. A running shower keeps its end tick and
						// radiant, but later landing delays, shard rolls and the cap use the new
						// values.
						StarShower.reload();
						ctx.getSource().m_288197_(() -> Component.m_237113_(
							"starfall.json and starmerchant.json read again."), true);
						return 1;
					}))
				// --- merchant -------------------------------------------------------------
				.then(Commands.m_82127_("merchant")
					.then(Commands.m_82127_("place")
						.executes(ctx -> placeMerchant(ctx.getSource().m_81375_(), ctx.getSource())))
					.then(Commands.m_82127_("remove")
						.executes(ctx -> removeMerchant(ctx.getSource()))))
		));
	}

	/** Summon a merchant facing the operator, standing right where they are. */
	private static int placeMerchant(ServerPlayer player, CommandSourceStack source) {
		StarMerchant merchant = StarMerchant.STAR_MERCHANT.m_20615_(player.m_284548_());
		if (merchant == null) return 0;
		// Turned around from the operator's yaw, so the merchant faces them.
		float facing = Mth.m_14177_(player.m_146908_() + 180f);
		merchant.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), facing, 0f);
		merchant.m_5616_(facing);
		merchant.m_5618_(facing);
		merchant.m_6593_(StarMerchant.NAME);
		merchant.m_20340_(true);
		player.m_284548_().m_7967_(merchant);
		source.m_288197_(() -> Component.m_237113_(
			"Star merchant placed. Step aside, he is in your spot."), true);
		return 1;
	}

	/** Remove the closest star merchant within 5 blocks of the operator. */
	private static int removeMerchant(CommandSourceStack source) {
		// The box is 10 blocks wide around the source position, reaching 5 blocks along each axis.
		// The loop compares squared distances, which orders merchants the same as true distances.
		Vec3 here = source.m_81371_();
		List<StarMerchant> found = source.m_81372_().m_45976_(StarMerchant.class,
			AABB.m_165882_(here, 10, 10, 10));
		StarMerchant nearest = null;
		for (StarMerchant merchant : found) {
			if (nearest == null || merchant.m_20238_(here) < nearest.m_20238_(here)) nearest = merchant;
		}
		if (nearest == null) {
			source.m_81352_(Component.m_237113_("No star merchant within 5 blocks."));
			return 0;
		}
		nearest.m_146870_();
		source.m_288197_(() -> Component.m_237113_("Star merchant removed."), true);
		return 1;
	}

	private static int land(ServerPlayer target, boolean golden, CommandSourceStack source) {
		// False covers a level that is not a server level, the star cap being reached, or 12 tries
		// without a loaded spot with clear fluid at ground level and just above.
		boolean ok = StarShower.land(target, golden);
		if (ok) {
			source.m_288197_(() -> Component.m_237113_("A star is falling near "
				+ target.m_6302_() + "."), true);
			// The command returns 1 on success and 0 on failure.
			return 1;
		}
		source.m_81352_(Component.m_237113_("No spot found for a star near "
			+ target.m_6302_() + "."));
		return 0;
	}
}
