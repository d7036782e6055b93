// Stand-in for Minecraft 1.20.1's DamageSources (not available here): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of the vanilla kinds. */
public class DamageSources {
    public DamageSource m_269075_(Player attacker) {
        return new DamageSource(DamageType.PLAYER_ATTACK, attacker);
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource(DamageType.MOB_ATTACK, attacker);
    }

    public DamageSource m_269299_(Entity arrow, Entity shooter) {
        return new DamageSource(DamageType.ARROW, arrow, shooter);
    }

    public DamageSource m_269264_() {
        return new DamageSource(DamageType.GENERIC);
    }

    public DamageSource m_287172_() {
        return new DamageSource(DamageType.GENERIC_KILL);
    }

    public DamageSource m_269341_() {
        return new DamageSource(DamageType.OUT_OF_WORLD);
    }

    public DamageSource m_269425_() {
        return new DamageSource(DamageType.MAGIC);
    }

    /** Magic sent by one entity on behalf of another. */
    public DamageSource m_269104_(Entity direct, Entity causing) {
        return new DamageSource(DamageType.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource m_268989_() {
        return new DamageSource(DamageType.FALL);
    }

    public DamageSource m_269093_(Entity direct, Entity causing) {
        // Any non-null causing entity picks the player explosion type here, even with no direct
        // entity; vanilla needs both to be non-null.
        return new DamageSource(causing != null ? DamageType.PLAYER_EXPLOSION : DamageType.EXPLOSION, direct, causing);
    }

    public DamageSource m_269548_() {
        return new DamageSource(DamageType.LIGHTNING_BOLT);
    }
}
