// Stand-in for Minecraft 1.20.1's HitResult (not available here): only the members this mod calls.
package net.minecraft.world.phys;

/** What a ray hit, and where. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** The point where the ray stopped. */
    public Vec3 m_82450_() {
        return location;
    }

    public abstract Type m_6662_();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
