// Stand-in for Minecraft 1.20.1's VoxelShape (not available here): only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A block's shape as a list of boxes in block-local coordinates (0..1); make one with {@link Shapes}. */
public abstract class VoxelShape {
    private final List<AABB> boxes;

    protected VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** Whether the shape has no volume. */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** The largest coordinate on the axis; negative infinity for an empty shape. */
    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) {
            double v = switch (axis.name()) {
                case "X" -> b.f_82291_;
                case "Y" -> b.f_82292_;
                default -> b.f_82293_;
            };
            max = Math.max(max, v);
        }
        return max;
    }

    /** Stand-in helper: the boxes of this shape. */
    public List<AABB> boxes() {
        return boxes;
    }
}
