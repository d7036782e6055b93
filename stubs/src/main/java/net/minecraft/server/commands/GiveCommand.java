// Stand-in for Minecraft 1.20.1's GiveCommand (not available here): only the members this mod calls.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * {@code /give <targets> <item> [count]} (permission level 2), which the mod's reward lines use
 * and its GiveCommandMixin wraps ({@link #giveItem}).
 */
public class GiveCommand {
    private static final int MAX_ALLOWED_ITEMSTACKS = 100;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.m_82127_("give").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("item", ItemArgument.item())
                                .executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"),
                                        EntityArgument.m_91477_(c, "targets"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> giveItem(c.getSource(), ItemArgument.getItem(c, "item"),
                                                EntityArgument.m_91477_(c, "targets"),
                                                IntegerArgumentType.getInteger(c, "count")))))));
    }

    /**
     * Puts {@code count} of the item into each target's inventory, in full stacks; what does not
     * fit is dropped at the player. Returns the number of targets.
     */
    private static int giveItem(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> targets, int count) {
        int maxStack = item.createItemStack(1).m_41741_();
        if (count > maxStack * MAX_ALLOWED_ITEMSTACKS) {
            source.m_81352_(Component.m_237113_("Can't give more than " + maxStack * MAX_ALLOWED_ITEMSTACKS
                    + " of " + item.getItemName()));
            return 0;
        }
        for (ServerPlayer player : targets) {
            int left = count;
            while (left > 0) {
                int size = Math.min(maxStack, left);
                left -= size;
                ItemStack stack = item.createItemStack(size);
                boolean added = player.m_150109_().m_36054_(stack);
                if (!added || !stack.m_41619_()) player.m_36176_(stack, false);
            }
        }
        String who = targets.size() == 1 ? targets.iterator().next().m_36316_().getName() : targets.size() + " players";
        source.m_288197_(() -> Component.m_237113_("Gave " + count + " [" + item.getItemName() + "] to " + who), true);
        return targets.size();
    }
}
