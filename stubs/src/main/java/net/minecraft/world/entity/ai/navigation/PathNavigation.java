// Stand-in for Minecraft 1.20.1's PathNavigation (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Where a mob walks to. No pathfinding: the mob steps in a straight line toward the target each
 * tick (see Mob's tick), at its movement speed times the speed factor.
 */
public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(net.minecraft.world.entity.Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    public boolean m_26571_() {
        return target == null;
    }

    public boolean m_26572_() {
        return target != null;
    }

    public void m_26573_() {
        target = null;
    }

    /** Stand-in internal: moves the mob one tick toward the target. */
    public void standInTick() {
        if (target == null) {
            return;
        }
        Vec3 at = mob.m_20182_();
        Vec3 delta = target.m_82546_(at);
        double dist = delta.m_82553_();
        double step = Math.max(0.05, mob.standInMoveSpeed() * speed);
        if (dist <= step) {
            mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            target = null;
        } else {
            Vec3 next = at.m_82549_(delta.m_82490_(step / dist));
            mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            mob.m_146922_((float) (Math.atan2(delta.f_82481_, delta.f_82479_) * 180.0 / Math.PI) - 90f);
        }
    }
}
