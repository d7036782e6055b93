// Stand-in for Minecraft 1.20.1's ServerChunkCache (not available here): only the members this mod calls.
package net.minecraft.server.level;

/** The chunk source of a server level; holds its chunk map. */
public class ServerChunkCache {
    public final ChunkMap f_8325_;

    ServerChunkCache(ServerLevel level) {
        this.f_8325_ = new ChunkMap(level);
    }
}
