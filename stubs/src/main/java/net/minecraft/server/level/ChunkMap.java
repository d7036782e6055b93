// Stand-in for Minecraft 1.20.1's ChunkMap (not available here): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Which players see which chunks: those within the view distance (10 chunks) of it. */
public class ChunkMap {
    private static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players who see this chunk ({@code onlyOnEdge}: only those at the edge of their view). */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            int cx = ((int) Math.floor(p.m_20185_())) >> 4, cz = ((int) Math.floor(p.m_20189_())) >> 4;
            int d = Math.max(Math.abs(cx - pos.f_45578_), Math.abs(cz - pos.f_45579_));
            if (onlyOnEdge ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) out.add(p);
        }
        return out;
    }
}
