package fr.evbeno.events.arena;

import fr.evbeno.events.arena.config.ArenaConfig;
import fr.evbeno.events.arena.data.ArenaSavedData;
import fr.evbeno.events.dungeon.DungeonManager;
import fr.evbeno.events.party.PartyManager;
import fr.evbeno.events.raid.Raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Holds the arena's state: the running instances and the players still owed a trip home.
 *
 * <ul>
 *   <li>{@code join} — starts an instance for a whole party, only when every member can go
 *       and a free slot exists.</li>
 *   <li>{@code leave} — takes a single player out of their instance.</li>
 * </ul>
 */
public final class ArenaManager {

    /**
     * The single instance for the process. onServerStarted resets its state, so nothing carries
     * over from an earlier server run in the same process.
     */
    private static final ArenaManager INSTANCE = new ArenaManager();

    /** Upper bound on concurrent runs, one slot each. */
    private static final int MAX_SLOTS = 64;

    /** Ticks a player waits after joining the server before being sent home. */
    private static final int HOME_DELAY_TICKS = 40;

    /**
     * Kept in start order. runOf returns the first run that involves a player, and freeSlot reads
     * the slots taken here.
     */
    private final List<ArenaRun> runs = new ArrayList<>();
    /** Players owed a teleport home, ticking down. */
    private final Map<UUID, Integer> pendingHome = new HashMap<>();
    /**
     * Null until onServerStarted. tickPendingHome does nothing while it is null.
     */
    private MinecraftServer server;

    public static ArenaManager get() { return INSTANCE; }

    public static void onServerStarted(MinecraftServer server) {
        INSTANCE.server = server;
        // Runs and pending returns left from a previous server are dropped before the slots are
        // released.
        INSTANCE.runs.clear();
        INSTANCE.pendingHome.clear();
        // No run exists yet, so every slot still held in the world is released.
        ServerLevel level = server.m_129880_(ArenaEvents.ARENA_DIM);
        if (level != null) ArenaRun.releaseSlots(level, MAX_SLOTS);
    }

    /** Called once per server tick. */
    public void tick() {
        // Pending returns are handled before the runs tick, once per server tick.
        tickPendingHome();

        Iterator<ArenaRun> it = runs.iterator();
        while (it.hasNext()) {
            ArenaRun run = it.next();
            // A run that throws is ended as failed. If ending it throws as well, it is removed
            // without checking isDone, so a broken run cannot throw on every tick.
            try {
                run.tick();
            } catch (Exception e) {
                ArenaEvents.LOGGER.error("Arena run crashed, ending it", e);
                try {
                    run.finish(false, true);
                } catch (Exception e2) {
                    ArenaEvents.LOGGER.error("Arena run could not end cleanly, dropping it", e2);
                    it.remove();
                    continue;
                }
            }
            // Also reached after a successful finish in the catch above. The run stays listed
            // until isDone reports true.
            if (run.isDone()) it.remove();
        }
    }

    private void tickPendingHome() {
        if (pendingHome.isEmpty() || server == null) return;
        Iterator<Map.Entry<UUID, Integer>> it = pendingHome.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            // Countdown example: onJoin stores 40, and each tick lowers it by one. On the 40th
            // tick left reaches 0 and the player is handled.
            int left = e.getValue() - 1;
            if (left > 0) {
                e.setValue(left);
                continue;
            }
            // Removed before the checks, so each entry is tried once. A player skipped below is
            // not queued again.
            it.remove();

            // Gone again, or given a new arena run in the meantime.
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            if (player == null || runOf(player.m_20148_()) != null) continue;

            ArenaSavedData.PlayerRecord rec = ArenaSavedData.get(server).player(player.m_20148_());
            // Re-checked when the countdown ends. Nothing is owed when there is no return point
            // and the player has already left the arena dimension.
            if (rec.returnPoint == null && player.m_9236_().m_46472_() != ArenaEvents.ARENA_DIM) continue;

            sendHome(player);
        }
    }

    /** Closes every instance. */
    public void shutdown() {
        for (ArenaRun run : runs) run.finish(false, true);
        runs.clear();
    }

    /**
     * Linear scan over all runs. Returns null when the player is in none.
     */
    public ArenaRun runOf(UUID player) {
        for (ArenaRun run : runs) if (run.involves(player)) return run;
        return null;
    }

    /**
     * The live list, not a copy. Changes made by callers change the manager's state.
     */
    public List<ArenaRun> runs() { return runs; }

    /**
     * Starts an arena instance for a whole party (or a solo run). Returns {@code false} —
     * having already messaged the caller — when it is not possible.
     */
    public boolean join(ServerPlayer caller, int arenaIndex) {
        ArenaConfig cfg = ArenaConfig.get();

        // Only the leader may start a run for a party.
        PartyManager.Party party = PartyManager.get().partyOf(caller.m_20148_());
        // A player with no party passes and runs solo.
        if (party != null && !party.leader.equals(caller.m_20148_())) {
            caller.m_213846_(Msg.info("arena.leader_only"));
            return false;
        }

        ArenaSavedData data = ArenaSavedData.get(caller.f_8924_);

        // Every member must be able to go. Checked up front so that either the whole party
        // enters or nobody consumes an attempt.
        List<UUID> members = PartyManager.get().group(caller);
        // The run level is the lowest clear count among members. Starting at Integer.MAX_VALUE
        // lets the first member set it. Example: clears of 5 and 3 give level 3, shown as 4 in the
        // start message.
        int level = Integer.MAX_VALUE;
        for (UUID id : members) {
            ServerPlayer pl = caller.f_8924_.m_6846_().m_11259_(id);
            if (pl == null) {
                caller.m_213846_(Msg.info("arena.member_offline"));
                return false;
            }
            if (runOf(id) != null) {
                caller.m_213846_(Msg.info("arena.member_busy", pl.m_5446_()));
                return false;
            }
            // Members taking part in a dungeon or a raid cannot join.
            if (DungeonManager.of(id) != null || Raid.holdsSkills(pl) || Raid.isRaidLevel(pl.m_9236_())) {
                caller.m_213846_(Msg.info("arena.member_in_event", pl.m_5446_()));
                return false;
            }
            if (pl.m_21224_() || pl.m_5833_()) {
                caller.m_213846_(Msg.info("arena.member_unavailable", pl.m_5446_()));
                return false;
            }
            if (!data.isUnlocked(id, arenaIndex)) {
                caller.m_213846_(Msg.info("arena.locked_member", pl.m_5446_(),
                        cfg.arena(arenaIndex - 1).name, cfg.unlockLevel));
                return false;
            }
            if (data.attemptsLeft(id) <= 0) {
                caller.m_213846_(Msg.info("arena.no_attempts_member", pl.m_5446_()));
                return false;
            }
            level = Math.min(level, data.player(id).clears[arenaIndex]);
        }

        // A free slot is checked after the members' own requirements.
        int slot = freeSlot();
        if (slot < 0) {
            caller.m_213846_(Msg.info("arena.full"));
            return false;
        }

        ServerLevel arenaLevel = caller.f_8924_.m_129880_(ArenaEvents.ARENA_DIM);
        if (arenaLevel == null) {
            caller.m_213846_(Msg.info("arena.no_dimension"));
            return false;
        }

        // The run is built and started before any attempt is spent, so a failure here costs
        // the party nothing and frees the slot again.
        ArenaRun run;
        try {
            // Added before start, so the catch below has to take it out again.
            run = new ArenaRun(caller.f_8924_, arenaLevel, arenaIndex, level, slot, members);
            runs.add(run);
            run.start();
        } catch (Exception e) {
            ArenaEvents.LOGGER.error("Arena {} level {} could not start",
                    arenaIndex, level, e);
            // Matched by slot. freeSlot picked a slot no other run uses, so only this run is
            // removed.
            runs.removeIf(r -> r.slot == slot);
            for (UUID id : members) {
                ServerPlayer pl = caller.f_8924_.m_6846_().m_11259_(id);
                // Only members a partial start already moved into the arena are sent home. The
                // others are left where they are.
                if (pl != null && pl.m_9236_().m_46472_() == ArenaEvents.ARENA_DIM) {
                    sendHome(pl);
                }
            }
            caller.m_213846_(Msg.info("arena.no_dimension"));
            return false;
        }

        for (UUID id : members) {
            // Attempts are spent only after a successful start. The message then shows the count
            // left after this one.
            data.consumeAttempt(id);
            ServerPlayer pl = caller.f_8924_.m_6846_().m_11259_(id);
            if (pl != null) {
                pl.m_213846_(Msg.info("arena.starting",
                        cfg.arena(arenaIndex).name, level + 1, data.attemptsLeft(id)));
            }
        }
        return true;
    }

    /** Takes a player out of their run. Returns {@code false} when they are in none. */
    public boolean leave(ServerPlayer player) {
        ArenaRun run = runOf(player.m_20148_());
        if (run == null) return false;

        // Sent home before the run lets go of them.
        if (player.m_9236_().m_46472_() == ArenaEvents.ARENA_DIM) sendHome(player);

        // Called even when the player was already outside the arena dimension.
        run.onPlayerGone(player.m_20148_());
        return true;
    }

    /** Closes every instance. */
    public void stopAll() {
        for (ArenaRun run : runs) run.finish(false, true);
        runs.clear();
    }

    /** The lowest unused slot, or -1 when all of them are in use. */
    private int freeSlot() {
        // Lowest unused slot first. Example: with slots 0 and 2 in use, this returns 1.
        for (int s = 0; s < MAX_SLOTS; s++) {
            boolean used = false;
            for (ArenaRun run : runs) if (run.slot == s) { used = true; break; }
            if (!used) return s;
        }
        return -1;
    }

    /**
     * A player going down inside the arena dimension during a run is handed to the run
     * instead of dying. Returns {@code false} when the death is cancelled.
     */
    public boolean allowPlayerDeath(ServerPlayer player) {
        ArenaRun run = runOf(player.m_20148_());
        // Outside the arena dimension, a player in a run dies normally.
        if (run == null || player.m_9236_().m_46472_() != ArenaEvents.ARENA_DIM) return true;
        run.onPlayerDown(player);
        return false;
    }

    /** {@code true} while the player's run is protected. */
    public boolean isProtected(ServerPlayer player) {
        ArenaRun run = runOf(player.m_20148_());
        return run != null && run.isProtected();
    }

    /** Dropping the connection is abandoning the run. */
    public static void onDisconnect(ServerPlayer player) {
        // A pending return is dropped on disconnect. onJoin queues it again on the next join if it
        // is still owed.
        INSTANCE.pendingHome.remove(player.m_20148_());
        ArenaRun run = INSTANCE.runOf(player.m_20148_());
        if (run != null) run.onPlayerGone(player.m_20148_());
    }

    /**
     * A player who joins outside any run while still holding an arena return point, or while
     * standing in the arena dimension, is sent home after a short delay.
     */
    public static void onJoin(ServerPlayer player) {
        // A player already in a run is not queued.
        if (INSTANCE.runOf(player.m_20148_()) != null) return;
        ArenaSavedData.PlayerRecord rec = ArenaSavedData.get(player.f_8924_).player(player.m_20148_());
        if (rec.returnPoint != null || player.m_9236_().m_46472_() == ArenaEvents.ARENA_DIM) {
            // Replaces any running countdown, so it restarts at the full delay.
            INSTANCE.pendingHome.put(player.m_20148_(), HOME_DELAY_TICKS);
        }
    }

    /** Returns a player to where they were before joining the arena. */
    public static void sendHome(ServerPlayer player) {
        ArenaAmbience.stopMusic(player);

        MinecraftServer server = player.f_8924_;
        ArenaSavedData data = ArenaSavedData.get(server);
        ArenaSavedData.PlayerRecord rec = data.player(player.m_20148_());
        ArenaSavedData.ReturnPoint rp = rec.returnPoint;

        // A downed or spectating player comes back with full health.
        if (player.m_5833_() || player.m_21224_()) {
            player.m_21153_(player.m_21233_());
        }

        ServerLevel target = null;
        if (rp != null) {
            // A dimension id that fails to parse leaves target null and falls back to the
            // overworld spawn.
            ResourceLocation dimId = ResourceLocation.m_135820_(rp.dimension());
            if (dimId != null) {
                target = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimId));
            }
        }

        // Without a usable stored dimension, or when it is the arena itself, the player goes
        // to the overworld spawn.
        if (target == null || target.m_46472_() == ArenaEvents.ARENA_DIM) {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            BlockPos spawn = overworld.m_220360_();
            player.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
            // Without a return point, the game mode comes from the server instead.
            player.m_143403_(rp != null
                    ? GameType.m_46393_(rp.gameMode())
                    : server.m_130008_());
        } else {
            player.m_8999_(target, rp.x(), rp.y(), rp.z(), rp.yaw(), rp.pitch());
            player.m_143403_(GameType.m_46393_(rp.gameMode()));
        }

        // Healed and extinguished on the way out.
        player.m_21153_(player.m_21233_());
        player.m_20095_();

        // Cleared only after the player has been moved. An exception above leaves the return point
        // in place for onJoin to find next time.
        rec.returnPoint = null;
        data.m_77762_();
    }
}
