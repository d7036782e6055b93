package fr.evbeno.events.platform;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Fabric API {@code ServerLivingEntityEvents}: damage and death vetoes, server side only. */
public final class ServerLivingEntityEvents {

    /** The first listener answering false cancels the damage. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>();
    /** The first listener answering false cancels the death. */
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>();
    /** Runs once a death went through. */
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>();

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource source);
    }

    private ServerLivingEntityEvents() {}
}
