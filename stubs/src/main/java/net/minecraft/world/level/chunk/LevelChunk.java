// Stand-in for Minecraft 1.20.1's LevelChunk (not available here): only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A view of one chunk column of a level (the level keeps the blocks). */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.pos = new ChunkPos(x, z);
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    public BlockState m_8055_(BlockPos p) {
        return level.m_8055_(p);
    }

    /** The section with this index (0 = the lowest of the level). */
    public LevelChunkSection m_183278_(int index) {
        return new LevelChunkSection(level.standInNonAirInSection(pos.f_45578_, index + (level.m_141937_() >> 4), pos.f_45579_));
    }
}
