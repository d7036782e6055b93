/*
 * Registers the player and admin chat commands for the dungeon event, under two root names that
 * share one command tree built by a single factory method. Player branches hand off to
 * DungeonMenu, DungeonManager and the shared party node, while admin branches edit per-player
 * DungeonSavedData records or act on every running instance. Handlers return 1 on success and 0
 * when a player-facing error was sent, and every line of output goes through Msg.info.
 */
package fr.evbeno.events.dungeon.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.evbeno.events.dungeon.DungeonInstance;
import fr.evbeno.events.dungeon.DungeonManager;
import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.dungeon.data.DungeonSavedData;
import fr.evbeno.events.dungeon.menu.DungeonMenu;
import fr.evbeno.events.dungeon.text.Msg;
import fr.evbeno.events.party.PartyCommands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/** Commandes joueurs {@code /donjon} et {@code /dungeon} (alias) + admin. */
public final class DungeonCommands {

    private DungeonCommands() {}

    /**
     * Both roots get separately built but identical trees, so a branch added in build appears
     * under donjon and dungeon alike.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(build("donjon"));
        d.register(build("dungeon"));
    }

    /**
     * Several literals map to the same handler (jouer, start and join all call start), and a bare
     * root behaves like the menu literal; the admin subtree is guarded by a requires check passing
     * level 2.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String root) {
        return Commands.m_82127_(root)
                .executes(c -> menu(c.getSource().m_81375_()))
                .then(Commands.m_82127_("menu")
                        .executes(c -> menu(c.getSource().m_81375_())))
                .then(Commands.m_82127_("jouer")
                        .executes(DungeonCommands::start))
                .then(Commands.m_82127_("start")
                        .executes(DungeonCommands::start))
                .then(Commands.m_82127_("join")
                        .executes(DungeonCommands::start))
                .then(Commands.m_82127_("quitter")
                        .executes(DungeonCommands::quit))
                .then(Commands.m_82127_("leave")
                        .executes(DungeonCommands::quit))
                .then(Commands.m_82127_("info")
                        .executes(c -> info(c.getSource().m_81375_())))
                .then(PartyCommands.node(Commands.m_82127_("party")))
                .then(Commands.m_82127_("admin")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("settier")
                                .then(Commands.m_82129_("joueur",
                                                EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("palier",
                                                        IntegerArgumentType.integer(1, 999))
                                                .executes(DungeonCommands::setTier))))
                        .then(Commands.m_82127_("resetattempts")
                                .then(Commands.m_82129_("joueur",
                                                EntityArgument.m_91466_())
                                        .executes(DungeonCommands::resetAttempts)))
                        .then(Commands.m_82127_("reload")
                                .executes(c -> {
                                    // The theme count is read only after load returns, so the
                                    // reply reflects the reloaded configuration, for example "(4
                                    // thèmes)" if four themes were loaded.
                                    DungeonConfig.load();
                                    ok(c.getSource(), "Configuration recharg\u00e9e ("
                                            + DungeonConfig.themes().size() + " th\u00e8mes).");
                                    return 1;
                                }))
                        .then(Commands.m_82127_("list")
                                .executes(DungeonCommands::adminList))
                        .then(Commands.m_82127_("stopall")
                                .executes(c -> {
                                    // Only the request is issued here, which is why the reply says
                                    // the dungeons are being closed rather than closed.
                                    DungeonManager.stopAll("Un {administrateur} a ferm\u00e9 les {donjons}.");
                                    ok(c.getSource(), "Tous les donjons sont en cours de fermeture.");
                                    return 1;
                                })));
    }

    private static int menu(ServerPlayer p) {
        DungeonMenu.open(p);
        return 1;
    }

    private static int start(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // DungeonManager.start signals success with null and failure with a message string, which
        // is relayed to the player as is.
        String error = DungeonManager.start(p);
        if (error != null) {
            msg(p, error);
            return 0;
        }
        return 1;
    }

    private static int quit(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        // A false result from quit is treated as the player not being in any instance.
        if (!DungeonManager.quit(p)) {
            msg(p, "Tu n'es pas dans un {donjon}.");
            return 0;
        }
        return 1;
    }

    /** Récap de progression du joueur. */
    public static int info(ServerPlayer p) {
        DungeonSavedData data = DungeonSavedData.get(p.f_8924_);
        DungeonSavedData.PlayerRecord r = data.player(p.m_20148_());
        // The effective tier can sit below the stored one, for example eff 3 with r.tier 5 prints
        // "Palier {3} (bloqué, palier {5} en attente)", and the theme is chosen from the effective
        // tier, not the stored one.
        int eff = DungeonManager.effectiveTier(p);
        msg(p, "Ta {progression}.");
        msg(p, "Palier {" + eff + "}"
                + (eff < r.tier
                        ? " (bloqué, palier {" + r.tier + "} en attente)" : "")
                + ", thème {"
                + DungeonConfig.themeFor(eff).name + "}.");
        msg(p, "Tentatives restantes aujourd'hui, {" + data.attemptsLeft(r) + "/"
                + DungeonConfig.general().attemptsPerDay + "}.");
        // Only a positive gainsLeft value counts as progress still available today; zero or less
        // shows the come-back-tomorrow line.
        msg(p, data.gainsLeft(r) > 0
                ? "Progression possible {aujourd'hui}."
                : "Progression déjà faite, reviens {demain}.");
        msg(p, "Donjons réussis {" + r.clears
                + "}, meilleur palier {" + r.bestTier + "}.");
        // The in-progress line is added only when the player's UUID maps to a live instance.
        DungeonInstance inst = DungeonManager.of(p.m_20148_());
        if (inst != null) {
            msg(p, "En cours dans " + inst.title() + ", {"
                    + inst.roomsLeft() + "} salles restantes, {"
                    + inst.minutesLeft() + " min}.");
        }
        return 1;
    }

    private static int setTier(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "joueur");
        // The 1 to 999 range is enforced by the argument type before this handler runs, so no
        // extra bounds check is needed here.
        int tier = IntegerArgumentType.getInteger(c, "palier");
        DungeonSavedData data = DungeonSavedData.get(target.f_8924_);
        // The record is changed in place and m_77762_ is then called on the same data object, so
        // both edits stay on one DungeonSavedData.
        data.player(target.m_20148_()).tier = tier;
        data.m_77762_();
        ok(c.getSource(), target.m_36316_().getName()
                + " passe au palier " + tier + ".");
        return 1;
    }

    private static int resetAttempts(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "joueur");
        DungeonSavedData data = DungeonSavedData.get(target.f_8924_);
        DungeonSavedData.PlayerRecord r = data.player(target.m_20148_());
        // Both counters are cleared together, which restores daily attempts and daily progress at
        // once.
        r.attemptsUsed = 0;
        r.gainsToday = 0;
        data.m_77762_();
        ok(c.getSource(), "Tentatives de "
                + target.m_36316_().getName() + " réinitialisées.");
        return 1;
    }

    private static int adminList(CommandContext<CommandSourceStack> c) {
        // An empty list gets one explicit reply instead of no output at all.
        if (DungeonManager.instances().isEmpty()) {
            ok(c.getSource(), "Aucun donjon actif.");
            return 1;
        }
        for (DungeonInstance inst : DungeonManager.instances()) {
            // Each instance produces one line combining slot, title, state and living versus total
            // members, for example 2 alive of 3 members renders as "2/3 joueur(s)".
            ok(c.getSource(), "Instance " + k("#" + inst.slot)
                    + " " + inst.title() + ", " + k(inst.state) + ", "
                    + k(inst.alive.size() + "/" + inst.members.size())
                    + " joueur(s).");
        }
        return 1;
    }

    private static String k(Object o) {
        return fr.evbeno.events.dungeon.text.Msg.k(o);
    }

    /**
     * Package-private, so other classes in this package can send the same formatted chat text to a
     * player.
     */
    static void msg(ServerPlayer p, String s) {
        p.m_213846_(Msg.info(s));
    }

    private static void ok(CommandSourceStack source, String s) {
        source.m_288197_(() -> Msg.info(s), true);
    }
}
