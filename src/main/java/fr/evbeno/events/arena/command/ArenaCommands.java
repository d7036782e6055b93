/*
 * Builds the /arena command tree on a Brigadier dispatcher. Player branches show progress, join or
 * leave a run; the admin branch, gated by permission level 2, edits saved clears and attempts,
 * hands out TestKits gear, reloads ArenaConfig and stops all runs. Arena numbers are 1-based on
 * the command line and turned into 0-based indices before they reach ArenaManager or
 * ArenaSavedData. Each admin action reports back through the source with Msg texts. Handlers
 * return 1 on success and 0 when a join or leave is refused.
 */
package fr.evbeno.events.arena.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.evbeno.events.arena.ArenaManager;
import fr.evbeno.events.arena.Msg;
import fr.evbeno.events.arena.config.ArenaConfig;
import fr.evbeno.events.arena.data.ArenaSavedData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player commands (/arena) and level-2 operator commands (/arena admin) — kits and level overrides must not
 * be reachable by regular players.
 */
public final class ArenaCommands {
    private ArenaCommands() {
    }

    /**
     * The arena argument is bounded to 1..ARENA_COUNT, so the minus one always yields an index
     * from 0 to ARENA_COUNT − 1. Join's boolean result becomes the command result.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("arena")
                .executes(ArenaCommands::info)
                .then(Commands.m_82127_("join")
                        .then(Commands.m_82129_("arena", IntegerArgumentType.integer(1, ArenaSavedData.ARENA_COUNT))
                                .executes(c -> ArenaManager.get().join(
                                        c.getSource().m_81375_(),
                                        IntegerArgumentType.getInteger(c, "arena") - 1) ? 1 : 0)))
                .then(Commands.m_82127_("leave").executes(c -> {
                    // A refused leave tells the player they are not in a run and returns 0.
                    ServerPlayer p = c.getSource().m_81375_();
                    if (!ArenaManager.get().leave(p)) {
                        p.m_213846_(Msg.info("arena.not_in_run"));
                        return 0;
                    }
                    return 1;
                }))
                .then(Commands.m_82127_("admin")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("setlevel")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("arena", IntegerArgumentType.integer(1, ArenaSavedData.ARENA_COUNT))
                                                .then(Commands.m_82129_("clears", IntegerArgumentType.integer(0))
                                                        .executes(ArenaCommands::setLevel)))))
                        .then(Commands.m_82127_("resetattempts")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ArenaCommands::resetAttempts)))
                        .then(Commands.m_82127_("kit")
                                .then(Commands.m_82129_("tier", IntegerArgumentType.integer(1, TestKits.TIERS))
                                        .executes(c -> kit(c, c.getSource().m_81375_()))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(c -> kit(c, EntityArgument.m_91474_(c, "player"))))))
                        .then(Commands.m_82127_("reload").executes(c -> {
                            // ArenaConfig.load() runs before the message is broadcast to operators
                            // (the true flag).
                            ArenaConfig.load();
                            c.getSource().m_288197_(() -> Msg.info("admin.reloaded"), true);
                            return 1;
                        }))
                        .then(Commands.m_82127_("stopall").executes(c -> {
                            // stopAll goes through the ArenaManager singleton, like join and
                            // leave.
                            ArenaManager.get().stopAll();
                            c.getSource().m_288197_(() -> Msg.info("admin.stopped"), true);
                            return 1;
                        }))));
    }

    /**
     * Sends a header, the attempts remaining against cfg.attemptsPerDay, then one line per arena.
     * The player record r is fetched once and indexed by arena.
     */
    private static int info(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ArenaConfig cfg = ArenaConfig.get();
        ArenaSavedData data = ArenaSavedData.get(p.f_8924_);
        ArenaSavedData.PlayerRecord r = data.player(p.m_20148_());

        p.m_213846_(Msg.info("info.header"));
        p.m_213846_(Msg.info("info.attempts",
                data.attemptsLeft(p.m_20148_()), cfg.attemptsPerDay));
        for (int i = 0; i < ArenaSavedData.ARENA_COUNT; i++) {
            ArenaConfig.Theme t = cfg.arena(i);
            Component line;
            if (data.isUnlocked(p.m_20148_(), i)) {
                // The displayed level is clears + 1, so a player with 2 clears sees level 3. The
                // style comes from the theme band for the raw clear count.
                line = Msg.text("info.arena", i + 1, t.name,
                        r.clears[i] + 1, t.band(r.clears[i]).style);
            } else {
                // A locked arena's line names the previous arena, its clear count and
                // cfg.unlockLevel, so it reads the record at i − 1.
                line = Msg.text("info.locked", i + 1, t.name,
                        cfg.arena(i - 1).name, r.clears[i - 1], cfg.unlockLevel);
            }
            p.m_213846_(line);
        }
        return 1;
    }

    private static int setLevel(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "player");
        // The 1-based argument becomes a 0-based index. The clears argument is at least 0, with no
        // upper bound.
        int arena = IntegerArgumentType.getInteger(c, "arena") - 1;
        int clears = IntegerArgumentType.getInteger(c, "clears");
        ArenaSavedData data = ArenaSavedData.get(target.f_8924_);
        // The stored clears value is overwritten directly, and m_77762_ is called after the edit,
        // the same pattern resetAttempts follows.
        data.player(target.m_20148_()).clears[arena] = clears;
        data.m_77762_();
        c.getSource().m_288197_(() -> Msg.info("admin.setlevel", target.m_5446_(), arena + 1, clears), true);
        return 1;
    }

    private static int kit(CommandContext<CommandSourceStack> c, ServerPlayer target) {
        // Brigadier already limits tier to 1..TestKits.TIERS, so give always reaches one of its
        // cases.
        int tier = IntegerArgumentType.getInteger(c, "tier");
        TestKits.give(target, tier);
        c.getSource().m_288197_(() -> Msg.info("admin.kit", tier, target.m_5446_()), true);
        return 1;
    }

    private static int resetAttempts(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "player");
        ArenaSavedData data = ArenaSavedData.get(target.f_8924_);
        ArenaSavedData.PlayerRecord r = data.player(target.m_20148_());
        // Stamping today's day along with zero attempts means attemptsLeft, read afterwards,
        // reports a fresh daily count.
        r.attempts = 0;
        r.day = ArenaSavedData.today();
        data.m_77762_();
        int left = data.attemptsLeft(target.m_20148_());
        c.getSource().m_288197_(() -> Msg.info("admin.reset", target.m_5446_(), left), true);
        return 1;
    }
}
