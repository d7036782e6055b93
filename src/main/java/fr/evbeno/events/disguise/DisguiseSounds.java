package fr.evbeno.events.disguise;

import fr.evbeno.events.mixin.EntityInvoker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The voice of a disguise: the shared cosmetic {@linkplain DisguiseEntities#shared entity} is moved
 * onto the player and made to play its own sounds from there.
 *
 * <p>Only entity disguises with sounds turned on make any, and spectators make none.
 */
public final class DisguiseSounds {

    /**
     * The ambient-sound timer per player, kept like a mob's own: set negative after a sound and
     * counting up until the next one.
     */
    private static final Map<UUID, Integer> AMBIENT_TIME = new HashMap<>();

    /** Where each player last stepped: a footstep sounds each {@link #STEP} blocks walked. */
    private static final Map<UUID, Vec3> STEPPED = new HashMap<>();
    private static final double STEP = 1.7;

    private DisguiseSounds() {
    }

    /** Plays the disguise's footstep once the player has walked a stride on the ground. */
    public static void tickStep(ServerPlayer player, Disguise disguise) {
        Vec3 at = player.m_20182_();
        Vec3 last = STEPPED.putIfAbsent(player.m_20148_(), at);
        if (last == null || !player.m_20096_()
                || Math.hypot(at.f_82479_ - last.f_82479_, at.f_82481_ - last.f_82481_) < STEP) return;
        STEPPED.put(player.m_20148_(), at);
        BlockPos below = player.m_20183_().m_7495_();
        playStep(player, below, player.m_9236_().m_8055_(below), disguise);
    }

    /** Plays the disguise entity's footstep for the block at {@code pos}. */
    public static void playStep(ServerPlayer player, BlockPos pos, BlockState state, Disguise disguise) {
        var entity = voice(player, disguise);
        if (entity == null) return;
        ((EntityInvoker) entity).callPlayStepSound(pos, state);
    }

    /**
     * Plays an ambient sound now and then, with the same odds a mob uses for its own. Only a
     * {@code Mob} has one.
     */
    public static void tickAmbient(ServerPlayer player, Disguise disguise) {
        // The timer advances only on calls that pass this check, so a disguise with sounds off, of
        // another kind, or under m_5833_ holds its timer where it was.
        if (!disguise.sounds() || disguise.kind() != DisguiseKind.ENTITY || player.m_5833_()) return;
        int time = AMBIENT_TIME.getOrDefault(player.m_20148_(), 0);
        // A sound comes only when the draw from 0 to 999 falls below the timer, so it never comes
        // while the timer is zero or less. At 10 the odds are 10 in 1000, and they grow by one
        // each silent call.
        if (player.m_217043_().m_188503_(1000) >= time) {
            AMBIENT_TIME.put(player.m_20148_(), time + 1);
            return;
        }
        if (voice(player, disguise) instanceof Mob mob && mob.m_6084_()) {
            // The next sound waits at least m_8100_ calls. A value of 80 sets -80, which needs 81
            // silent calls before any chance returns.
            AMBIENT_TIME.put(player.m_20148_(), -mob.m_8100_());
            mob.m_8032_();
        } else {
            AMBIENT_TIME.put(player.m_20148_(), time + 1);
        }
    }

    /**
     * Without this, the map keeps a timer for every player it has ever seen.
     */
    public static void forget(UUID player) {
        AMBIENT_TIME.remove(player);
        STEPPED.remove(player);
    }

    public static void clear() {
        AMBIENT_TIME.clear();
        STEPPED.clear();
    }

    /**
     * The cosmetic entity of {@code player} moved onto them — or {@code null} when there is no voice
     * to speak: sounds are off, it is not an entity disguise, they spectate, or there is no entity.
     */
    private static Entity voice(ServerPlayer player, Disguise disguise) {
        if (!disguise.sounds() || disguise.kind() != DisguiseKind.ENTITY
                || player.m_5833_() || !(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        var entity = DisguiseEntities.shared(level, disguise);
        if (entity == null) return null;
        // The entity is shared, so it is moved onto this player before each sound and stays where
        // the last caller stood.
        entity.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0f);
        return entity;
    }
}
