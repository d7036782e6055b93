// Stand-in for Minecraft 1.20.1's BlockInput (not available here): the value of a block state argument.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** A block state typed in a command, with its block entity tag if one was given. */
public class BlockInput {
    private final BlockState state;
    private final CompoundTag tag;

    public BlockInput(BlockState state, CompoundTag tag) {
        this.state = state;
        this.tag = tag;
    }

    public BlockState m_114669_() {
        return state;
    }

    /** The tag given in braces, or null. */
    public CompoundTag tag() {
        return tag;
    }
}
