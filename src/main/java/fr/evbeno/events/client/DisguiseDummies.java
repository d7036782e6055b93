package fr.evbeno.events.client;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.disguise.Disguise;
import fr.evbeno.events.disguise.DisguiseEntities;
import fr.evbeno.events.disguise.DisguiseKind;
import fr.evbeno.events.mixin.WalkAnimationStateAccessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * One client-side dummy entity per disguised player, synced and animated
 * to that player and handed to the right renderer.
 */
public final class DisguiseDummies {

    /**
     * The dummy keeps the disguise key it was built for, so a key change is noticed and the entity
     * rebuilt.
     */
    private record Dummy(String key, Entity entity) {
    }

    private static final Map<UUID, Dummy> BY_PLAYER = new HashMap<>();
    /**
     * Keys whose entity could not be created, kept so creation is not retried every frame. Only
     * clear() empties it.
     */
    private static final Set<String> UNRESOLVED = new HashSet<>();
    /** Disguise keys whose tick threw off-world, drawn unanimated. */
    private static final Set<String> UNTICKABLE = new HashSet<>();

    private DisguiseDummies() {
    }

    /**
     * The dummy to draw for this player instead of the player, built on
     * demand, rebuilt when the disguise or level changes. Null when the
     * disguise is not an entity or the type cannot be built here.
     */
    public static @Nullable Entity get(Player player, Disguise disguise, ClientLevel level) {
        if (disguise.kind() != DisguiseKind.ENTITY) {
            return null;
        }
        String key = disguise.key();
        Dummy dummy = BY_PLAYER.get(player.m_20148_());
        // Reused only while the key matches and the dummy belongs to the current level. After a
        // level change a new one is built.
        if (dummy != null && dummy.key().equals(key) && dummy.entity().m_9236_() == level) {
            return dummy.entity();
        }
        if (UNRESOLVED.contains(key)) {
            return null;
        }
        Entity created = DisguiseEntities.create(level, disguise);
        if (created == null) {
            // Failure is remembered per key, so it applies to every player with that disguise.
            UNRESOLVED.add(key);
            return null;
        }
        created.m_20225_(true);
        // Logged once per build, not per frame, since the dummy is cached below.
        EvbenoEvents.LOGGER.info("[EvbenoEvents] {} is drawn as {} ({})",
                player.m_7755_().getString(), disguise.id(), created.m_7755_().getString());
        // Replaces any earlier dummy of this player.
        BY_PLAYER.put(player.m_20148_(), new Dummy(key, created));
        return created;
    }

    /**
     * Copies the player's position, rotation, motion, flags, pose and
     * limb animation onto the dummy, previous-tick values included.
     */
    @SuppressWarnings("deprecation")
    public static void sync(Player player, Entity dummy) {
        dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        // Previous-tick values are copied along with the current ones, so the dummy's partial-tick
        // interpolation matches the player's.
        dummy.f_19854_ = player.f_19854_;
        dummy.f_19855_ = player.f_19855_;
        dummy.f_19856_ = player.f_19856_;
        dummy.f_19790_ = player.f_19790_;
        dummy.f_19791_ = player.f_19791_;
        dummy.f_19792_ = player.f_19792_;
        dummy.m_146922_(player.m_146908_());
        dummy.f_19859_ = player.f_19859_;
        dummy.m_146926_(player.m_146909_());
        dummy.f_19860_ = player.f_19860_;
        dummy.f_19797_ = player.f_19797_;
        dummy.m_20256_(player.m_20184_());
        dummy.m_6853_(player.m_20096_());
        dummy.m_6842_(player.m_20145_());
        dummy.m_6858_(player.m_20142_());
        dummy.m_20282_(player.m_6069_());
        dummy.m_20260_(player.m_6144_());
        if (dummy.m_20089_() != player.m_20089_()) {
            dummy.m_20124_(player.m_20089_());
        }
        if (dummy instanceof LivingEntity living) {
            living.f_20883_ = player.f_20883_;
            living.f_20884_ = player.f_20884_;
            living.f_20885_ = player.f_20885_;
            living.f_20886_ = player.f_20886_;
            living.f_20916_ = player.f_20916_;
            living.f_20917_ = player.f_20917_;
            living.f_20919_ = 0;
            WalkAnimationStateAccessor animation = (WalkAnimationStateAccessor) player.f_267362_;
            WalkAnimationStateAccessor dummyAnimation = (WalkAnimationStateAccessor) living.f_267362_;
            // The old speed is copied too, so the limb swing interpolates from the same starting
            // point as the player's.
            dummyAnimation.setSpeedOld(animation.getSpeedOld());
            living.f_267362_.m_267771_(player.f_267362_.m_267731_());
            dummyAnimation.setPosition(player.f_267362_.m_267756_());
        }
    }

    /**
     * Applies the pose and particle bridges to the dummy, then ticks it,
     * unless its type already failed to tick off-world.
     */
    public static void animate(Player player, Entity dummy, Disguise disguise) {
        // The bridges run even for untickable types, so those still get pose and particles while
        // unanimated.
        PokemonPoseBridge.apply(dummy, player);
        PokemonParticleBridge.apply(dummy);
        if (UNTICKABLE.contains(disguise.key())) {
            return;
        }
        // Any throwable is caught. One failure marks the key for every player, so the warning is
        // logged once and the tick is not retried.
        try {
            dummy.m_8119_();
        } catch (Throwable error) {
            UNTICKABLE.add(disguise.key());
            EvbenoEvents.LOGGER.warn(
                    "[EvbenoEvents] {} cannot be ticked outside the world, drawing it unanimated: {}",
                    disguise.id(), error.toString());
        }
    }

    /**
     * Drops only this player's dummy. Unresolved and untickable keys stay remembered.
     */
    public static void forget(UUID player) {
        BY_PLAYER.remove(player);
    }

    public static void clear() {
        BY_PLAYER.clear();
        UNRESOLVED.clear();
        UNTICKABLE.clear();
    }
}
