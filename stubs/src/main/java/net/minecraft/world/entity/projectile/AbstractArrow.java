// Stand-in for Minecraft 1.20.1's AbstractArrow (not available here): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An arrow: base damage and whether it can be picked up. */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double m_36789_() {
        return baseDamage;
    }

    public void m_36781_(double damage) {
        this.baseDamage = damage;
    }
}
