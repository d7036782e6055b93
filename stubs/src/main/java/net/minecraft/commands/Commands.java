// Stand-in for Minecraft 1.20.1's Commands (not available here): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ExecuteCommand;
import net.minecraft.server.commands.FillCommand;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.SummonCommand;

/**
 * The server's command tree and the way a typed line is run. Entry point for a line:
 * {@link #m_230957_(CommandSourceStack, String)} (leading {@code /} optional); a failed command
 * prints its error text to the source.
 */
public class Commands {
    /** Which server kind a command is registered for. */
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSelection selection;
    private final CommandBuildContext buildContext;

    /** The tree with the few vanilla commands the mod's own command lines use (give, summon, kill, execute in), and /fill for laying ground. */
    public Commands(CommandSelection selection, CommandBuildContext buildContext) {
        this.selection = selection;
        this.buildContext = buildContext;
        GiveCommand.register(dispatcher, buildContext);
        SummonCommand.register(dispatcher, buildContext);
        KillCommand.register(dispatcher);
        ExecuteCommand.register(dispatcher, this);
        FillCommand.register(dispatcher, buildContext);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public CommandSelection selection() {
        return selection;
    }

    public CommandBuildContext buildContext() {
        return buildContext;
    }

    /**
     * Runs a line typed by {@code source} (with or without its leading {@code /}); returns the
     * command's result, 0 when it failed.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        line = line.stripTrailing();
        return performCommand(dispatcher.parse(new StringReader(line), source), line);
    }

    /**
     * Runs a parsed line. A command error is sent to the source as its message plus, when known,
     * the place in the line ({@code ...text<--[HERE]}); an unexpected exception is reported too.
     */
    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(e.getRawMessage() instanceof Component text ? text
                    : Component.m_237113_(e.getRawMessage().getString()));
            String context = e.getContext();
            if (context != null && e.getCursor() > 0) source.m_81352_(Component.m_237113_(context));
            return 0;
        } catch (RuntimeException e) {
            System.err.println("Command '" + command + "' failed:");
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred while running that command: " + e));
            return 0;
        }
    }
}
