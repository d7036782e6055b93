// Stand-in for Forge 47 (Minecraft 1.20.1)'s LivingDamageEvent (not available here): only the members this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted just before damage is taken off a living entity's health; cancelling stops it. */
public class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;
    private final float amount;

    public LivingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }
}
