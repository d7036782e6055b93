// Stand-in for Minecraft 1.20.1's BlockHitResult (not available here): only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A ray that hit a block face, or missed (then pos and face say where it ended). */
public class BlockHitResult extends HitResult {
    private final boolean miss;
    private final Direction face;
    private final BlockPos pos;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction face, BlockPos pos, boolean inside) {
        this(false, location, face, pos, inside);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction face, BlockPos pos, boolean inside) {
        super(location);
        this.miss = miss;
        this.face = face;
        this.pos = pos;
        this.inside = inside;
    }

    /** A result for a ray that hit no block. */
    public static BlockHitResult m_82426_(Vec3 location, Direction face, BlockPos pos) {
        return new BlockHitResult(true, location, face, pos, false);
    }

    public BlockPos m_82425_() {
        return pos;
    }

    /** The face that was hit. */
    public Direction m_82434_() {
        return face;
    }

    /** Whether the ray started inside the block. */
    public boolean m_82436_() {
        return inside;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
