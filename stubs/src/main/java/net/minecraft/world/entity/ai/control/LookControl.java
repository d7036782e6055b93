// Stand-in for Minecraft 1.20.1's LookControl (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Where a mob wants to look; the head turns there at once (no AI). */
public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24946_(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
        double dx = x - mob.m_20185_();
        double dy = y - mob.m_20188_();
        double dz = z - mob.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            mob.f_20885_ = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90f;
            mob.m_146926_((float) -(Math.atan2(dy, flat) * 180.0 / Math.PI));
        }
    }

    public boolean m_186069_() {
        return wanted != null;
    }

    public double m_24969_() {
        return wanted == null ? mob.m_20185_() : wanted.f_82479_;
    }

    public double m_24970_() {
        return wanted == null ? mob.m_20188_() : wanted.f_82480_;
    }

    public double m_24971_() {
        return wanted == null ? mob.m_20189_() : wanted.f_82481_;
    }
}
