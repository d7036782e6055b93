// Stand-in for Minecraft 1.20.1's EntityDimensions (not available here): only the members this mod calls.
package net.minecraft.world.entity;

/** An entity's width and height. */
public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.f_20379_ = fixed;
    }

    /** Dimensions that scale (babies are smaller). */
    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height, false);
    }

    /** Dimensions that never scale. */
    public static EntityDimensions m_20398_(float width, float height) {
        return new EntityDimensions(width, height, true);
    }

    public EntityDimensions m_20388_(float factor) {
        return f_20379_ || factor == 1.0f ? this : m_20395_(f_20377_ * factor, f_20378_ * factor);
    }

    /** The box of this size standing at a position. */
    public net.minecraft.world.phys.AABB m_20393_(net.minecraft.world.phys.Vec3 pos) {
        float w = f_20377_ / 2.0f;
        return new net.minecraft.world.phys.AABB(pos.f_82479_ - w, pos.f_82480_, pos.f_82481_ - w,
                pos.f_82479_ + w, pos.f_82480_ + f_20378_, pos.f_82481_ + w);
    }

    @Override
    public String toString() {
        return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + f_20379_;
    }
}
