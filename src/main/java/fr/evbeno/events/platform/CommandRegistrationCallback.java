/*
 * A command callback type together with its shared Event. ForgeBridge runs every registered
 * callback on each RegisterCommandsEvent, passing the dispatcher, build context and selection.
 */
package fr.evbeno.events.platform;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Fabric API {@code CommandRegistrationCallback.EVENT}. */
@FunctionalInterface
public interface CommandRegistrationCallback {

    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection);
}
