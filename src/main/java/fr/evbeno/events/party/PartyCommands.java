/*
 * Builds the /party command tree and forwards each subcommand to the shared PartyManager instance,
 * passing the executing player taken from the command source. The bare root and the list
 * subcommand both print the party listing. Invite resolves its target as an online player through
 * an entity argument, while kick takes a plain word and leaves name resolution to PartyManager.
 * Kick suggestions come from the actor's current group, with names looked up in the server's
 * profile cache. Every handler returns 1 whatever the outcome, because refusals are reported to
 * the player as chat messages rather than as command failures.
 */
package fr.evbeno.events.party;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

public final class PartyCommands {
    private PartyCommands() {}

    /** Adds /party to the given dispatcher. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers the tree under the literal "party"; all subcommands are attached inside
        // node().
        dispatcher.register(node(Commands.m_82127_("party")));
    }

    /**
     * Takes the root literal as a parameter and returns it with the executor and the invite,
     * accept, decline, leave, kick, list and disband children attached.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> node(LiteralArgumentBuilder<CommandSourceStack> root) {
        return root
                .executes(c -> {
                    // With no subcommand, /party behaves exactly like /party list.
                    PartyManager.get().list(c.getSource().m_81375_());
                    return 1;
                })
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(c -> {
                                    // The player running the command becomes the inviter;
                                    // PartyManager checks whether they lead a party or are solo.
                                    ServerPlayer p = c.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                                    PartyManager.get().invite(p, target);
                                    return 1;
                                })))
                .then(Commands.m_82127_("accept").executes(c -> {
                    PartyManager.get().accept(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("decline").executes(c -> {
                    PartyManager.get().decline(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("leave").executes(c -> {
                    PartyManager.get().leave(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("kick")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                        members(ctx.getSource().m_81375_()), b))
                                .executes(c -> {
                                    // The name is passed as raw text, so an offline member can
                                    // still be kicked if PartyManager can resolve the name.
                                    ServerPlayer p = c.getSource().m_81375_();
                                    PartyManager.get().kick(p,
                                            StringArgumentType.getString(c, "player"));
                                    return 1;
                                })))
                .then(Commands.m_82127_("list").executes(c -> {
                    PartyManager.get().list(c.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("disband").executes(c -> {
                    PartyManager.get().disband(c.getSource().m_81375_());
                    return 1;
                }));
    }

    /** Party members other than the actor, as names, for {@code /party kick} suggestions. */
    private static List<String> members(ServerPlayer actor) {
        // Builds a fresh list on each suggestion request; a solo actor gets an empty list because
        // their group holds only themselves.
        List<String> names = new ArrayList<>();
        // group(UUID) returns the actor alone when solo, otherwise every party member in insertion
        // order.
        for (UUID id : PartyManager.get().group(actor.m_20148_())) {
            // The actor is skipped so they are never suggested as a kick target; kick also refuses
            // the leader's own name.
            if (id.equals(actor.m_20148_())) continue;
            // Names come from the server's profile cache, and a UUID with no cached profile adds
            // no suggestion.
            actor.f_8924_.m_129927_().m_11002_(id)
                    .ifPresent(profile -> names.add(profile.getName()));
        }
        return names;
    }
}
