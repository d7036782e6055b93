/*
 * Builds the raid and defense command trees, hands each command to Raid, Defense, DefenseShop,
 * RewardClaims or EventNetwork, and turns the result into feedback for the sender. Player commands
 * get back a Component that is null on success and pass it to player(). Staff commands pass a
 * String error, or null, plus a success text to staff(). Both helpers return 1 on success and 0 on
 * error, so the dispatcher's result reports the outcome. The two raid open branches share open()
 * through auto(), which adds an optional minutes argument.
 */
package fr.evbeno.events.raid;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import fr.evbeno.events.schedule.EventNetwork;
import fr.evbeno.events.schedule.RewardClaims;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;

/**
 * Registers the {@code /raid} and {@code /defense} command trees.
 */
final class RaidCommands {
    /**
     * Only the static register method is meant to be used, so the class is never instantiated.
     */
    private RaidCommands() {}

    /**
     * Player subcommands (join, leave, reward or shop, class) have no requires check, while every
     * other subcommand sits behind the same requires predicate with argument 2. Raid open takes
     * three shapes: boss alone calls open(c, false, 0), boss plus auto minutes keeps withArena
     * false, and boss plus arena sets withArena true, with or without auto.
     */
    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("raid")
                .then(Commands.m_82127_("join").executes(c -> player(c, join(c.getSource().m_81375_(), Raid.Mode.BOSS))))
                .then(Commands.m_82127_("leave").executes(c -> player(c, Raid.leave(c.getSource().m_81375_()))))
                .then(Commands.m_82127_("reward").executes(c -> player(c, RewardClaims.open(c.getSource().m_81375_()))))
                .then(Commands.m_82127_("class")
                        .then(Commands.m_82129_("class", StringArgumentType.word())
                                .suggests(CLASSES)
                                .executes(c -> player(c, Raid.chooseClass(
                                        c.getSource().m_81375_(), StringArgumentType.getString(c, "class"))))))
                .then(Commands.m_82127_("open")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("boss", StringArgumentType.word())
                                .suggests(BOSSES)
                                .executes(c -> open(c, false, 0))
                                .then(auto(false))
                                .then(Commands.m_82129_("arena", StringArgumentType.word())
                                        .suggests(ARENAS)
                                        .executes(c -> open(c, true, 0))
                                        .then(auto(true)))))
                .then(Commands.m_82127_("start")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> staff(c, Raid.start(), "Raid started, countdown running.")))
                .then(Commands.m_82127_("stop")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> { Raid.stop(); return staff(c, null, "Raid stopped, every vault handed back."); }))
                .then(Commands.m_82127_("status")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> staff(c, null, Raid.status())))
                .then(Commands.m_82127_("kick")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {
                                    // Any error from Raid.leave is swapped for a fixed "not in the
                                    // raid" message naming the target, so the text of the returned
                                    // component is never shown here.
                                    var target = EntityArgument.m_91474_(c, "player");
                                    var error = Raid.leave(target);
                                    return staff(c, error == null ? null : target.m_36316_().getName() + " is not in the raid.",
                                            target.m_36316_().getName() + " taken out of the raid, vault handed back.");
                                })))
                .then(Commands.m_82127_("restore")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {
                                    var target = EntityArgument.m_91474_(c, "player");
                                    // restoreFromDisk gives a String error or null, which feeds
                                    // straight into staff's error slot.
                                    return staff(c, Raid.restoreFromDisk(target),
                                            "Vault of " + target.m_36316_().getName() + " handed back.");
                                })))
                .then(Commands.m_82127_("reload")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> staff(c, null, "raid.json reloaded, " + Raid.reload() + ".")))
        );

        // This tree mirrors the raid one, but start, stop and status first check that Raid.mode()
        // is DEFENSE, because both trees share Raid's static state. /raid stop has no such check.
        d.register(Commands.m_82127_("defense")
                .then(Commands.m_82127_("join").executes(c -> player(c, join(c.getSource().m_81375_(), Raid.Mode.DEFENSE))))
                .then(Commands.m_82127_("leave").executes(c -> player(c, Raid.leave(c.getSource().m_81375_()))))
                .then(Commands.m_82127_("shop").executes(c -> player(c, DefenseShop.open(c.getSource().m_81375_()))))
                .then(Commands.m_82127_("class")
                        .then(Commands.m_82129_("class", StringArgumentType.word())
                                .suggests(CLASSES)
                                .executes(c -> player(c, Raid.chooseClass(
                                        c.getSource().m_81375_(), StringArgumentType.getString(c, "class"))))))
                .then(Commands.m_82127_("open")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> staff(c, Raid.openDefense(0), "Village defense open, lobby waiting."))
                        .then(Commands.m_82127_("auto")
                                .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 120))
                                        .executes(c -> { int m = IntegerArgumentType.getInteger(c, "minutes");
                                            // The integer argument bounds m to 1 through 120,
                                            // while the bare open branch passes 0, which its
                                            // message reports as a waiting lobby.
                                            return staff(c, Raid.openDefense(m), "Village defense open, starts by itself in " + m + " min."); }))))
                .then(Commands.m_82127_("start")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> staff(c, Raid.mode() == Raid.Mode.DEFENSE ? Raid.start() : "No defense is open.",
                                "Defense started, countdown running.")))
                .then(Commands.m_82127_("stop")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> { if (Raid.mode() != Raid.Mode.DEFENSE || Raid.state() == Raid.State.CLOSED)
                                return staff(c, "No defense is open.", null);
                            // Stop is only reached once mode is DEFENSE and state is not CLOSED.
                            // The error path passes a null success text, which staff never reads
                            // when an error is set.
                            Raid.stop();
                            // Reached only after Raid.stop() has run, so the success message
                            // follows the stop.
                            return staff(c, null, "Defense stopped, every vault handed back."); }))
                .then(Commands.m_82127_("status")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> staff(c, null, Raid.mode() == Raid.Mode.DEFENSE ? Raid.status() : "No defense is open.")))
                .then(Commands.m_82127_("reload")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> staff(c, null, "defense.json reloaded, " + Defense.reload() + ".")))
        );
    }

    /**
     * Joins the event here, or sends the player to the server hosting it when
     * it cannot be joined here but runs elsewhere.
     */
    private static net.minecraft.network.chat.Component join(
            net.minecraft.server.level.ServerPlayer player, Raid.Mode mode) {
        // EventNetwork.hostedElsewhere takes a boolean, so the mode is reduced to true for DEFENSE
        // and false for BOSS.
        boolean defense = mode == Raid.Mode.DEFENSE;
        // Travel is chosen only when both hold. For example, a boss raid that is not joinable here
        // while hostedElsewhere(false) is true sends the player away. In every other case
        // Raid.join runs locally and gives its own error.
        if (!Raid.joinable(mode) && EventNetwork.hostedElsewhere(defense)) return EventNetwork.travel(player);
        return Raid.join(player, mode);
    }

    // --- auto-start suffix, on both open branches ---

    private static LiteralArgumentBuilder<CommandSourceStack> auto(boolean withArena) {
        // A fresh literal node is built on each call, so the two open branches get separate
        // subtrees. Only these nodes pass a positive autoMinutes to open().
        return Commands.m_82127_("auto").then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 120))
                .executes(c -> open(c, withArena, IntegerArgumentType.getInteger(c, "minutes"))));
    }

    // --- suggestions, read off the live configs ---

    private static final SuggestionProvider<CommandSourceStack> BOSSES =
            (c, b) -> SharedSuggestionProvider.m_82981_(Stream.concat(Stream.of("random"),
                    Raid.config().bosses.stream().map(boss -> boss.id)), b);
    /**
     * Theme ids come first and "random" last, while BOSSES puts "random" first. Both providers
     * read the config each time suggestions are asked for, so a reload shows up at once.
     */
    private static final SuggestionProvider<CommandSourceStack> ARENAS =
            (c, b) -> SharedSuggestionProvider.m_82981_(Stream.concat(
                    Arrays.stream(ArenaThemes.values()).map(ArenaThemes::id),
                    Stream.of("random")), b);
    /** Every class offered. */
    private static final SuggestionProvider<CommandSourceStack> CLASSES =
            (c, b) -> SharedSuggestionProvider.m_82981_(Raid.config().classes.stream().map(k -> k.id), b);

    /**
     * The boss argument is always present on every branch that reaches here. The arena argument is
     * read only when withArena is true, since otherwise it does not exist in the context.
     */
    private static int open(CommandContext<CommandSourceStack> c, boolean withArena, int autoMinutes) {
        String bossId = StringArgumentType.getString(c, "boss");
        // The "random" choice draws only from installed bosses, while a named id is looked up
        // through the config's boss(). With three installed bosses, the index comes from a random
        // call bounded by 3 and picks entry 0, 1 or 2.
        var bosses = Raid.installedBosses();
        // When no boss is installed, "random" is not drawn but looked up through boss() like any
        // other id, so the empty case is left to that lookup and the null check below.
        RaidConfig.Boss boss = bossId.equalsIgnoreCase("random") && !bosses.isEmpty()
                ? bosses.get(c.getSource().m_81377_().m_129783_().m_213780_().m_188503_(bosses.size()))
                : Raid.config().boss(bossId);
        // An unknown id, or "random" with nothing installed, ends here with no success text.
        if (boss == null) return staff(c, "Unknown boss " + bossId + ".", null);
        // The theme stays null when no arena argument was given, and Raid.open then gets null.
        ArenaThemes theme = null;
        if (withArena) {
            String t = StringArgumentType.getString(c, "arena");
            theme = t.equalsIgnoreCase("random")
                    ? ArenaThemes.values()[c.getSource().m_81377_().m_129783_().m_213780_()
                    .m_188503_(ArenaThemes.values().length)]
                    : ArenaThemes.byId(t);
            // "random" always gives a theme as long as ArenaThemes has values, so only byId can
            // fail here.
            if (theme == null) return staff(c, "Unknown arena " + t + ".", null);
        }
        // The forBoss fallback is only used to name the arena in the message. Raid.open still
        // receives the original theme, which may be null.
        ArenaThemes shown = theme != null ? theme : ArenaThemes.forBoss(boss);
        // The suffix follows autoMinutes: for 15 it reads ", starts by itself in 15 min", and for
        // 0 it reads ", lobby waiting".
        String when = autoMinutes > 0 ? ", starts by itself in " + autoMinutes + " min" : ", lobby waiting";
        // The success text is built even if Raid.open fails, but staff throws it away whenever an
        // error string comes back.
        return staff(c, Raid.open(boss, theme, autoMinutes),
                "Raid against " + boss.id + " open in the " + shown.id() + " arena" + when + ".");
    }

    // --- feedback helpers ---

    private static int player(CommandContext<CommandSourceStack> c,
                              net.minecraft.network.chat.Component error) throws CommandSyntaxException {
        // The error component is sent to the source unchanged and 0 is returned, and a null error
        // returns 1 with no message.
        if (error != null) { c.getSource().m_81352_(error); return 0; }
        return 1;
    }

    private static int staff(CommandContext<CommandSourceStack> c, String error, String success) {
        // The plain error string is wrapped in a component before sending, and the method returns
        // before success is read, so success may be null on this path.
        if (error != null) { c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_(error)); return 0; }
        // The success component is passed inside a lambda, so it is only built when the source
        // asks for it.
        c.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(success), true);
        return 1;
    }

}
