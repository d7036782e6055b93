// Stand-in for Minecraft 1.20.1's FillCommand (not available here): /fill, how a player lays ground in this world without terrain.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Errors;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** {@code /fill <from> <to> <block>} (permission level 2): sets every block of the box, at most 32768. */
public final class FillCommand {
    private FillCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.m_82127_("fill").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("from", Vec3Argument.vec3())
                        .then(Commands.m_82129_("to", Vec3Argument.vec3())
                                .then(Commands.m_82129_("block", BlockStateArgument.m_234650_(context))
                                        .executes(c -> fill(c.getSource(), Vec3Argument.getVec3(c, "from"),
                                                Vec3Argument.getVec3(c, "to"),
                                                BlockStateArgument.m_116123_(c, "block").m_114669_()))))));
    }

    private static int fill(CommandSourceStack source, Vec3 a, Vec3 b, BlockState state) throws CommandSyntaxException {
        BlockPos from = BlockPos.m_274446_(new Vec3(Math.min(a.f_82479_, b.f_82479_), Math.min(a.f_82480_, b.f_82480_), Math.min(a.f_82481_, b.f_82481_)));
        BlockPos to = BlockPos.m_274446_(new Vec3(Math.max(a.f_82479_, b.f_82479_), Math.max(a.f_82480_, b.f_82480_), Math.max(a.f_82481_, b.f_82481_)));
        long volume = (long) (to.m_123341_() - from.m_123341_() + 1) * (to.m_123342_() - from.m_123342_() + 1) * (to.m_123343_() - from.m_123343_() + 1);
        if (volume > 32768) throw Errors.plain("Too many blocks in the specified area (maximum 32768, specified " + volume + ")");
        int changed = 0;
        for (int x = from.m_123341_(); x <= to.m_123341_(); x++)
            for (int y = from.m_123342_(); y <= to.m_123342_(); y++)
                for (int z = from.m_123343_(); z <= to.m_123343_(); z++)
                    if (source.m_81372_().m_7731_(new BlockPos(x, y, z), state, 2)) changed++;
        if (changed == 0) throw Errors.plain("No blocks were filled");
        int count = changed;
        source.m_288197_(() -> Component.m_237113_("Successfully filled " + count + " block(s)"), true);
        return count;
    }
}
