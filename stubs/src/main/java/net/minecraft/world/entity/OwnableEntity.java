// Stand-in for Minecraft 1.20.1's OwnableEntity (not available here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** An entity with an owner (a tamed pet). */
public interface OwnableEntity {
    /** The owner's UUID, or null. */
    UUID m_21805_();

    /** The level the entity is in. */
    Level m_9236_();

    /** The owner when it is in the same level, else null. */
    default LivingEntity m_269323_() {
        UUID owner = m_21805_();
        if (owner == null || m_9236_() == null) {
            return null;
        }
        return m_9236_().m_46003_(owner);
    }
}
