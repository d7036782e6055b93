/*
 * Gates every command that goes through Commands.performCommand. The command runs only if both
 * Raid.allowsCommand and MiniGames.allowsCommand accept the parse's source and the raw command
 * string; otherwise performCommand returns 0 without running it.
 */
package fr.evbeno.events.mixin;

import com.mojang.brigadier.ParseResults;

import fr.evbeno.events.minigame.MiniGames;
import fr.evbeno.events.raid.Raid;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Commands.class)
public abstract class RaidCommandMixin {

    @Inject(method = "performCommand", at = @At("HEAD"), cancellable = true)
    private void recraftevents$onlyEventCommands(ParseResults<CommandSourceStack> parse,
                                                 String command, CallbackInfoReturnable<Integer> cir) {
        // Because && short-circuits, MiniGames is consulted only when Raid allows the command.
        if (Raid.allowsCommand(parse.getContext().getSource(), command)
                && MiniGames.allowsCommand(parse.getContext().getSource(), command)) {
            return;
        }
        // Setting the return value at HEAD skips the vanilla body entirely, so a blocked command
        // reports 0 to the caller.
        cir.setReturnValue(0);
    }
}
