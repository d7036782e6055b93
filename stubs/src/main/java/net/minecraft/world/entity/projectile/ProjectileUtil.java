// Stand-in for Minecraft 1.20.1's ProjectileUtil (not available here): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests against entities. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The nearest entity (other than the shooter) in the box whose bounding box the segment from
     * {@code from} to {@code to} crosses, within {@code maxDistSqr}; null when none.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 hitAt = null;
        for (Entity candidate : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB bb = candidate.m_20191_().m_82400_(0.3);
            double t = clip(bb, from, to);
            if (bb.m_82390_(from)) {
                if (best >= 0) {
                    hit = candidate;
                    hitAt = from;
                    best = 0;
                }
            } else if (t >= 0) {
                Vec3 at = from.m_82549_(to.m_82546_(from).m_82490_(t));
                double d = from.m_82557_(at);
                if (d < best || best == 0 && hit == null) {
                    hit = candidate;
                    hitAt = at;
                    best = d;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitAt);
    }

    /** Fraction along from..to where the segment enters the box, or -1. */
    private static double clip(AABB bb, Vec3 from, Vec3 to) {
        double[] lo = {bb.f_82288_, bb.f_82289_, bb.f_82290_};
        double[] hi = {bb.f_82291_, bb.f_82292_, bb.f_82293_};
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double tMin = 0.0;
        double tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) {
                    return -1;
                }
            } else {
                double t1 = (lo[i] - o[i]) / d[i];
                double t2 = (hi[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) {
                    return -1;
                }
            }
        }
        return tMin;
    }
}
