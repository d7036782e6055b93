// Stand-in for Minecraft 1.20.1's BlockPos (not available here): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** An integer block position. Equal by coordinates. */
public class BlockPos implements Comparable<BlockPos> {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;
    private static final int X_SHIFT = Y_BITS + XZ_BITS, Z_SHIFT = Y_BITS;

    protected int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    /** The block containing this point. */
    public static BlockPos m_274446_(Vec3 v) {
        return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Packs x, y, z into one long. */
    public static long m_121882_(int x, int y, int z) {
        return ((x & XZ_MASK) << X_SHIFT) | ((z & XZ_MASK) << Z_SHIFT) | (y & Y_MASK);
    }

    public static int m_121983_(long packed) {
        return (int) (packed << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
    }

    public static int m_122008_(long packed) {
        return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
    }

    public static int m_122015_(long packed) {
        return (int) (packed << (64 - Z_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
    }

    public static BlockPos m_122022_(long packed) {
        return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed));
    }

    public long m_121878_() {
        return m_121882_(x, y, z);
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    /**
     * Takes only a BlockPos in this stub, which has no Vec3i parent; in Minecraft BlockPos extends
     * Vec3i and this offset accepts any Vec3i.
     */
    public BlockPos m_121955_(BlockPos o) {
        return m_7918_(o.x, o.y, o.z);
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    public BlockPos m_121945_(Direction d) {
        return m_5484_(d, 1);
    }

    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    public BlockPos m_175288_(int newY) {
        return new BlockPos(x, newY, z);
    }

    public double m_123331_(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** An immutable copy (this when already immutable). */
    public BlockPos m_7949_() {
        return this;
    }

    /** "x, y, z". */
    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another BlockPos in this stub; in Minecraft, equality comes from Vec3i, so
        // a Vec3i with the same coordinates also compares equal.
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(BlockPos o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos m_122169_(double x, double y, double z) {
            return m_122178_((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public MutableBlockPos m_122188_(long packed) {
            return m_122178_(m_121983_(packed), m_122008_(packed), m_122015_(packed));
        }

        public MutableBlockPos m_122190_(BlockPos p) {
            return m_122178_(p.x, p.y, p.z);
        }

        public MutableBlockPos m_122173_(Direction d) {
            return m_122178_(x + d.m_122429_(), y + d.m_122430_(), z + d.m_122431_());
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(x + dx, y + dy, z + dz);
        }

        public MutableBlockPos m_142448_(int newY) {
            this.y = newY;
            return this;
        }

        /** Offsets from a mutable position are new immutable positions. */
        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
