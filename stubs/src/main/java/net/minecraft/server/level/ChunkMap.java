// Stand-in for Minecraft 1.20.1's ChunkMap (not available here): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Which players see which chunks: those within the view distance (10 chunks) of it. */
public class ChunkMap {
    private static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;
    /** Who tracks each entity of the level: the other players who see its chunk. */
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();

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

    /**
     * Stand-in internal, once a tick: a player who now sees an entity's chunk and did not before
     * starts tracking it (Forge's PlayerEvent.StartTracking); one who no longer sees it stops.
     */
    void standInTrack() {
        Map<Entity, Set<ServerPlayer>> now = new HashMap<>();
        List<ServerPlayer> players = level.m_6907_();
        for (Entity entity : level.standInEntities()) {
            Set<ServerPlayer> before = seenBy.getOrDefault(entity, Set.of());
            Set<ServerPlayer> seers = new HashSet<>();
            ChunkPos pos = entity.m_146902_();
            for (ServerPlayer p : players) {
                int cx = ((int) Math.floor(p.m_20185_())) >> 4, cz = ((int) Math.floor(p.m_20189_())) >> 4;
                if (p == entity || Math.max(Math.abs(cx - pos.f_45578_), Math.abs(cz - pos.f_45579_)) > VIEW_DISTANCE) continue;
                seers.add(p);
                if (!before.contains(p)) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, entity));
            }
            now.put(entity, seers);
        }
        seenBy.clear();
        seenBy.putAll(now);
    }
}
