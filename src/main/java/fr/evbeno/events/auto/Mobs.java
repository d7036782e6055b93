package fr.evbeno.events.auto;

import fr.evbeno.events.EvbenoEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Pieces shared by the mobs events: a weighted pick over a pool of loose JSON entries, safe
 * spawning, health rules where 0 keeps the mob as is, killer lookup, safe random spots near an
 * objective, and a kill counter per player for the minigames.
 */
public final class Mobs {

    /** Tag given to every mob spawned by the auto events. */
    public static final String TAG = "recraftevents.auto";

    private Mobs() {
    }

    /** A pool entry: an entity id, a fallback id used when the first isn't registered, and a pick weight. */
    public static final class Kind {
        public String id;
        public String fallback;
        public int weight = 10;

        public Kind() {
        }

        public Kind(String id, String fallback, int weight) {
            this.id = id;
            this.fallback = fallback;
            this.weight = weight;
        }
    }

    /** id, then fallback, null when neither is registered. A blank fallback is skipped. */
    public static EntityType<?> resolve(String id, String fallback) {
        EntityType<?> type = id == null ? null : EntityType.m_20632_(id).orElse(null);
        if (type == null && fallback != null && !fallback.isBlank())
            type = EntityType.m_20632_(fallback).orElse(null);
        return type;
    }

    /** Weighted pick among the resolvable entries, null when no entry resolves. */
    public static EntityType<?> pick(List<Kind> kinds, RandomSource random) {
        List<EntityType<?>> types = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;
        for (Kind kind : kinds) {
            EntityType<?> type = resolve(kind.id, kind.fallback);
            // Entries that don't resolve or have a weight of 0 or less take no part in the pick.
            if (type != null && kind.weight > 0) {
                types.add(type);
                weights.add(kind.weight);
                total += kind.weight;
            }
        }
        if (total <= 0) return null;
        // With weights 10 and 30, a roll below 10 picks the first entry and 10 to 39 picks the
        // second.
        int roll = random.m_188503_(total);
        for (int i = 0; i < types.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0) return types.get(i);
        }
        return types.get(types.size() - 1);
    }

    /**
     * Creates the entity, runs its spawn finalization, tags it with {@link #TAG} plus {@code tag},
     * strips it and stamps the health, then checks it actually made it into the world. Once in,
     * it is stripped and stamped again, given a follow range of at least 48, and any vehicle or
     * passengers are removed.
     *
     * @return the mob once it's in the world, null when it could not be spawned
     */
    public static Mob spawn(ServerLevel level, EntityType<?> type, Vec3 at, String tag, double health,
            boolean fixedHealth) {
        Entity entity = type.m_20615_(level);
        // A type that isn't a Mob is discarded rather than returned.
        if (!(entity instanceof Mob mob)) {
            if (entity != null) entity.m_146870_();
            return null;
        }
        mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360f, 0);
        // Spawn finalization, so mod handlers see the spawn. A rejected mob gets no retry.
        mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(at)), MobSpawnType.EVENT, null, null);
        mob.m_21530_();
        mob.m_21553_(false);
        mob.m_20049_(TAG);
        mob.m_20049_(tag);
        plain(mob);
        setHealth(mob, health, fixedHealth);
        // Adding can fail quietly, so present() checks that the mob really ended up in the world.
        if (level.m_7967_(mob) && present(level, mob)) {
            plain(mob);                             // handlers may have re-armed it or given it a rider
            setHealth(mob, health, fixedHealth);
            AttributeInstance follow = mob.m_21051_(Attributes.f_22277_);
            // Only raises the follow range to 48, never lowers it.
            if (follow != null && follow.m_22115_() < 48.0) follow.m_22100_(48.0);
            Entity vehicle = mob.m_20202_();
            if (vehicle != null) { mob.m_8127_(); vehicle.m_146870_(); }
            // Iterates over a copy, because dismounting changes the passenger list.
            for (Entity passenger : List.copyOf(mob.m_20197_())) {
                passenger.m_8127_();
                passenger.m_146870_();
            }
            return mob;
        }
        EvbenoEvents.LOGGER.warn("[EvbenoEvents] {} refused to join the world at {}.",
                type.m_147048_(), BlockPos.m_274446_(at).m_123344_());
        mob.m_146870_();
        return null;
    }

    /** True when the mob really joined the world: not removed, added, and found by its UUID. */
    public static boolean present(ServerLevel level, Mob mob) {
        return !mob.m_213877_() && mob.isAddedToWorld() && level.m_8791_(mob.m_20148_()) == mob;
    }

    /** rule: 0 keeps Vanilla, >0 multiplies or sets (fixed). Heals to the new maximum. */
    private static void setHealth(Mob mob, double health, boolean fixed) {
        AttributeInstance max = mob.m_21051_(Attributes.f_22276_);
        if (max != null && health > 0)
            max.m_22100_(Math.min(fixed ? health : max.m_22115_() * health, 1_000_000));
        // Always heals to full, even when the health is left as is.
        mob.m_21153_(mob.m_21233_());
    }

    /** 0 or 1 keeps the Vanilla attack damage, another factor scales it. */
    public static void damage(Mob mob, double scale) {
        AttributeInstance attack = mob.m_21051_(Attributes.f_22281_);
        // A negative scale is ignored as well.
        if (attack != null && scale > 0 && scale != 1.0)
            attack.m_22100_(attack.m_22115_() * scale);
    }

    /**
     * Strips every attribute modifier, reduces the gear to plain items of the same kind and count,
     * and sets every drop chance to 0.
     */
    public static void plain(Mob mob) {
        for (Attribute attribute : BuiltInRegistries.f_256951_) {
            AttributeInstance instance = mob.m_21051_(attribute);
            if (instance != null) instance.m_22132_();
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.m_6844_(slot);
            if (!stack.m_41619_())
                mob.m_8061_(slot, new ItemStack(stack.m_41720_(), stack.m_41613_()));
            mob.m_21409_(slot, 0f);
        }
    }

    /**
     * Makes the mob come after the nearest player in range when it has no living target, or
     * when its target is a creative or spectator player.
     */
    public static void hunt(Mob mob, double range) {
        LivingEntity target = mob.m_5448_();
        // A living target is kept unless it is a creative or spectator player.
        if (target != null && target.m_6084_() && !(target instanceof Player p && (p.m_7500_() || p.m_5833_())))
            return;
        // Nearest living survival player within range.
        ServerPlayer best = null;
        // Compares squared distances, so a range of 32 becomes 1024.
        double bestDistance = range * range;
        for (ServerPlayer player : ((ServerLevel) mob.m_9236_()).m_6907_()) {
            if (player.m_7500_() || player.m_5833_() || !player.m_6084_()) continue;
            double distance = player.m_20280_(mob);
            if (distance < bestDistance) {
                best = player;
                bestDistance = distance;
            }
        }
        if (best != null) mob.m_6710_(best);
    }

    /** The killer as a player: themselves, or the owner behind a wolf/parrot. */
    public static ServerPlayer player(Entity killer) {
        if (killer instanceof ServerPlayer player) return player;
        // Only one level deep: the owner must itself be a ServerPlayer.
        if (killer instanceof OwnableEntity pet && pet.m_269323_() instanceof ServerPlayer owner) return owner;
        return null;
    }

    /**
     * Random spot within spread of the center: a surface less than 12 blocks above or below the
     * center, in an unclaimed chunk. Null when no attempt succeeds.
     */
    public static Vec3 around(ServerLevel level, Vec3 center, double spread, int attempts) {
        RandomSource random = level.f_46441_;
        for (int i = 0; i < attempts; i++) {
            // x and z fall within [centre - spread, centre + spread).
            int x = (int) Math.floor(center.f_82479_ + (random.m_188500_() * 2 - 1) * spread);
            int z = (int) Math.floor(center.f_82481_ + (random.m_188500_() * 2 - 1) * spread);
            BlockPos ground = Spots.surface(level, x, z);
            if (ground == null || Math.abs(ground.m_123342_() - center.f_82480_) >= 12) continue;
            // Shifting by 4 gives chunk coordinates and floors negatives: -1 >> 4 is -1.
            if (Spots.claimed(level, x >> 4, z >> 4)) continue;
            return Vec3.m_82539_(ground.m_7494_());
        }
        return null;
    }

    /** Kill counter per player for one event run. */
    public static final class Score {
        private final Map<UUID, Integer> kills = new HashMap<>();
        private final Map<UUID, String> names = new HashMap<>();

        public void add(ServerPlayer player) {
            kills.merge(player.m_20148_(), 1, Integer::sum);
            // Overwritten at each kill, so a renamed player shows their latest name.
            names.put(player.m_20148_(), player.m_36316_().getName());
        }

        public void clear() {
            kills.clear();
            names.clear();
        }

        public int total() {
            return kills.values().stream().mapToInt(Integer::intValue).sum();
        }

        public int of(UUID player) {
            return kills.getOrDefault(player, 0);
        }

        public Map<UUID, Integer> all() {
            // Returns the live map, so changes made through it change this score.
            return kills;
        }

        /** The name saved at the player's latest kill, "?" when unknown. */
        public String name(UUID player) {
            return names.getOrDefault(player, "?");
        }

        /** The best striker, null when there was no kill. */
        public UUID top() {
            UUID best = null;
            int most = 0;
            for (Map.Entry<UUID, Integer> entry : kills.entrySet())
                if (entry.getValue() > most) {
                    best = entry.getKey();
                    most = entry.getValue();
                }
            return best;
        }
    }
}
