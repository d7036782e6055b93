/*
 * Sets up the dungeon feature at mod start. The config is loaded first, then command, lifecycle,
 * tick, connection, death and block callbacks are registered, and each forwards to DungeonManager
 * or to the block guard. Since load() runs synchronously here, the config is in place before any
 * of these callbacks can fire, including DungeonManager.init on server start.
 */
package fr.evbeno.events.dungeon;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.dungeon.command.DungeonCommands;
import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.platform.CommandRegistrationCallback;
import fr.evbeno.events.platform.PlayerBlockBreakEvents;
import fr.evbeno.events.platform.ServerLifecycleEvents;
import fr.evbeno.events.platform.ServerLivingEntityEvents;
import fr.evbeno.events.platform.ServerPlayConnectionEvents;
import fr.evbeno.events.platform.ServerTickEvents;
import fr.evbeno.events.platform.UseBlockCallback;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads the dungeon config and hooks the dungeon's commands and server events. */
public final class DungeonEvents {
    private DungeonEvents() {
    }

    public static final Logger LOG = LoggerFactory.getLogger("EvbenoDungeons");
    /**
     * The dimension the block guard protects. protectedFor compares it with the level's key by
     * reference.
     */
    public static final ResourceKey<Level> DUNGEON =
            ResourceKey.m_135785_(Registries.f_256858_, EvbenoEvents.rl("dungeon"));

    public static void register() {
        DungeonConfig.load();
        CommandRegistrationCallback.EVENT.register((d, r, env) -> DungeonCommands.register(d));
        ServerLifecycleEvents.SERVER_STARTED.register(DungeonManager::init);
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> DungeonManager.onServerStopping());
        ServerTickEvents.END_SERVER_TICK.register(s -> DungeonManager.tick());
        ServerPlayConnectionEvents.JOIN.register((h, sender, s) -> DungeonManager.onJoin(h.m_142253_()));
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> DungeonManager.onLeave(h.m_142253_()));
        // Returning true lets the death go ahead. Entities other than players always die normally,
        // and only a player's death is handed to DungeonManager.allowDeath.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer p) || DungeonManager.allowDeath(p));
        // A false result cancels the break, so breaking is refused exactly where protectedFor
        // holds.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> !protectedFor(level, player));
        // Only a held BlockItem is refused. Other items and an empty hand return PASS, so ordinary
        // use of blocks in the dungeon goes on as usual.
        UseBlockCallback.EVENT.register((player, level, hand, hit) ->
                protectedFor(level, player) && player.m_21120_(hand).m_41720_() instanceof BlockItem
                        ? InteractionResult.FAIL : InteractionResult.PASS);
    }

    /** In the dungeon, players below permission level 2 can neither break nor place blocks. */
    private static boolean protectedFor(Level level, Player player) {
        return level.m_46472_() == DUNGEON && !player.m_20310_(2);
    }
}
