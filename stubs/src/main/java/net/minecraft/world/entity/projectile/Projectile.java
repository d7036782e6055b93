// Stand-in for Minecraft 1.20.1's Projectile (not available here): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Something shot or thrown, with the entity that shot it. */
public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    /** The shooter, while it still exists. */
    public Entity m_19749_() {
        if (owner != null && !owner.m_213877_()) {
            return owner;
        }
        return null;
    }

    public UUID standInOwnerId() {
        return ownerId;
    }
}
