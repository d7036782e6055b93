// Stand-in for Minecraft 1.20.1's Shapes (not available here): the few factories the other stand-ins need.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** Factories for {@link VoxelShape}s (stand-in names: empty, block, box). */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of()) {};
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1))) {};

    private Shapes() {}

    /** No shape (air, passable blocks). */
    public static VoxelShape empty() {
        return EMPTY;
    }

    /** The full unit cube. */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** One box, in block-local coordinates. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))) {};
    }
}
