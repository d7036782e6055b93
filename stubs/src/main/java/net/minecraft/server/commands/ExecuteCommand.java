// Stand-in for Minecraft 1.20.1's ExecuteCommand (not available here): /execute, as the mod's command lines use it.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.server.level.ServerLevel;

/**
 * {@code /execute in <dimension> run <command>} (permission level 2): runs the rest of the line
 * as the same source, moved into that level (same coordinates).
 */
public final class ExecuteCommand {
    private ExecuteCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, Commands commands) {
        dispatcher.register(Commands.m_82127_("execute").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("in")
                        .then(Commands.m_82129_("dimension", DimensionArgument.dimension())
                                .then(Commands.m_82127_("run")
                                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                .executes(c -> {
                                                    ServerLevel level = DimensionArgument.getDimension(c, "dimension");
                                                    CommandSourceStack moved = c.getSource().withLevel(level, c.getSource().m_81371_());
                                                    String line = StringArgumentType.getString(c, "command");
                                                    if (line.isBlank()) throw Errors.plain("Expected a command after 'run'");
                                                    return commands.m_230957_(moved, line);
                                                }))))));
    }
}
