// Stand-in for Minecraft 1.20.1's LevelChunkSection (not available here): one 16x16x16 part of a chunk.
package net.minecraft.world.level.chunk;

/** A 16-block-high section of a chunk; answers from the level's blocks. */
public class LevelChunkSection {
    private final int nonAir;

    public LevelChunkSection(int nonAir) {
        this.nonAir = nonAir;
    }

    public boolean m_188008_() {
        return nonAir == 0;
    }
}
