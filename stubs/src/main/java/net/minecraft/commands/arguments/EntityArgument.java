// Stand-in for Minecraft 1.20.1's EntityArgument (not available here): only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** One or several entities or players: a name, a UUID or an {@code @} selector. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** Exactly one entity. */
    public static EntityArgument m_91449_() {
        return new EntityArgument(true, false);
    }

    /** Exactly one player. */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    /** One or more players. */
    public static EntityArgument m_91470_() {
        return new EntityArgument(false, true);
    }

    /** One or more entities. */
    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    /** The entities named; fails when there is none. */
    public static Collection<Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (entities.isEmpty()) throw Errors.plain("No entity was found");
        return entities;
    }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    /** The players named; fails when there is none. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw Errors.plain("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = EntitySelectorParser.parse(reader);
        if (single && !selector.isSingle()) {
            reader.setCursor(start);
            throw Errors.at(reader, playersOnly
                    ? "Only one player is allowed, but the provided selector allows more than one"
                    : "Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && !selector.includesOnlyPlayers()) {
            reader.setCursor(start);
            throw Errors.at(reader, "Only players may be affected by this command, but the provided selector includes entities");
        }
        return selector;
    }

    /** The selectors, then the names of the players online. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // All five selectors are offered to any source, whatever its permission level, and nothing
        // more of the selector syntax is completed; Minecraft's own suggestions go through its
        // selector parser, which offers selectors only to a source with permission level 2.
        List<String> candidates = new ArrayList<>(List.of("@s", "@p", "@r", "@a", "@e"));
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) candidates.add(player.m_36316_().getName());
        }
        return SharedSuggestionProvider.m_82970_(candidates, builder);
    }
}
