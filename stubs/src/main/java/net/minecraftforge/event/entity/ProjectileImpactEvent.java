// Stand-in for Forge 47 (Minecraft 1.20.1)'s ProjectileImpactEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

/** Posted when a projectile hits something; the impact result says what happens next. */
public class ProjectileImpactEvent extends EntityEvent {
    /** DEFAULT: the hit happens; STOP_AT_CURRENT_NO_DAMAGE: the projectile stops there without hurting. */
    public enum ImpactResult { DEFAULT, STOP_AT_CURRENT_NO_DAMAGE }

    private final Projectile projectile;
    private final HitResult rayTraceResult;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        super(projectile);
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }

    public ImpactResult getImpactResult() {
        return result;
    }

    public void setImpactResult(ImpactResult result) {
        this.result = result;
    }
}
