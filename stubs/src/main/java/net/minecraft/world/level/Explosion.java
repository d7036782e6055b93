// Stand-in for Minecraft 1.20.1's Explosion (not available here): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/**
 * An explosion: the blocks it will break are gathered first ({@link #m_46081_}), then
 * {@link #finalizeExplosion} breaks them.
 */
public class Explosion {
    private final Level f_46012_;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.f_46012_ = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    /** Gathers the breakable blocks within the radius. */
    public void m_46061_() {
        if (!breaksBlocks) return;
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = c.m_7918_(dx, dy, dz);
                    var state = f_46012_.m_8055_(p);
                    if (!state.m_60795_() && state.m_60800_(f_46012_, p) >= 0) toBlow.add(p);
                }
    }

    /** Breaks the gathered blocks. */
    public void finalizeExplosion(boolean spawnParticles) {
        var air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        for (BlockPos p : toBlow) f_46012_.m_7731_(p, air, 3);
    }

    public List<BlockPos> m_46081_() {
        return toBlow;
    }

    public Entity m_253049_() {
        return source;
    }

    public float radius() {
        return radius;
    }
}
