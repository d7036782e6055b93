// Stand-in for Minecraft 1.20.1's BlockStateArgument (not available here): only the members this mod calls.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

/** A block state, {@code id[prop=value,...]{nbt}}. */
public class BlockStateArgument implements ArgumentType<BlockInput> {
    private final HolderLookup<Block> blocks;

    private BlockStateArgument(CommandBuildContext context) {
        this.blocks = context.lookup(Registries.f_256747_);
    }

    public static BlockStateArgument m_234650_(CommandBuildContext context) {
        return new BlockStateArgument(context);
    }

    public static <S> BlockInput m_116123_(CommandContext<S> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        BlockStateParser.BlockResult result = BlockStateParser.m_245437_(blocks, reader, true);
        // Minecraft's BlockInput also keeps the set of properties that were typed. This stub
        // passes on only the state and the tag.
        return new BlockInput(result.f_234748_(), result.nbt());
    }
}
