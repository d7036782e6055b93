package fr.evbeno.events.dungeon;

import fr.evbeno.events.dungeon.config.DungeonConfig;
import fr.evbeno.events.dungeon.text.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;

/**
 * Mob creation with difficulty scaling by **tier** and party size.
 *
 * Every mob created here receives the `recraftdungeons` tag and is made
 * persistent.
 */
public final class MobSpawner {

    /** Tag given to every mob spawned by the dungeons. */
    public static final String TAG = "recraftdungeons";

    /**
     * Fixed ids let modify remove the earlier bonus before adding a new one, so scaling replaces
     * the bonus instead of stacking it.
     */
    private static final UUID HEALTH_ID = UUID.fromString("5e8d0c3a-4f6b-4b7e-9a51-2a7d1c9e0b11");
    private static final UUID DAMAGE_ID = UUID.fromString("7b2f9e14-1c3d-4a8e-b6f0-3d5e8a2c4f22");

    private MobSpawner() {
    }

    /** Mobs never spawned by the dungeons. */
    private static final Set<String> BLOCKED = Set.of("graveyard:nameless_hanged", "graveyard:reaper");

    /** Resolves entity types, ignoring unknown ids and blocked mobs. */
    public static List<EntityType<?>> resolve(List<String> ids) {
        List<EntityType<?>> out = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(id.trim());
            if (rl != null && !BLOCKED.contains(rl.toString())) {
                BuiltInRegistries.f_256780_.m_6612_(rl).ifPresent(out::add);
            }
        }
        return out;
    }

    /**
     * Creates a random mob of the pool at the center of the given block.
     * Returns the mob or null if nothing could be created.
     *
     * @param kind 0 = regular mob, any other value = boss
     */
    public static Mob spawn(ServerLevel level, List<EntityType<?>> pool, BlockPos pos,
                            RandomSource rand, int tier, int partySize, int kind) {
        if (pool.isEmpty()) {
            return null;
        }
        // Types are drawn with replacement over pool.size() × 2 attempts, so a pool of 3 gets 6
        // tries and some types may never be tried.
        for (int tries = 0; tries < pool.size() * 2; tries++) {
            EntityType<?> type = pool.get(rand.m_188503_(pool.size()));
            Entity e;
            try {
                e = type.m_20615_(level);
            } catch (Exception ex) {
                DungeonEvents.LOG.warn("Cannot create {}", BuiltInRegistries.f_256780_.m_7981_(type), ex);
                continue;
            }
            // Anything that is not a fightable hostile mob is discarded and another type is tried.
            // Creation can also yield null.
            if (!(e instanceof Mob mob) || !(e instanceof Enemy) || e.m_20147_()) {
                if (e != null) {
                    DungeonEvents.LOG.warn("Skipping {}: not a fightable hostile creature",
                            BuiltInRegistries.f_256780_.m_7981_(type));
                }
                if (e != null) {
                    e.m_146870_();
                }
                continue;
            }

            // Placed at the block's center with a random yaw.
            mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, rand.m_188501_() * 360f, 0f);
            // Natural spawn setup (equipment and the like).
            try {
                // A failed spawn setup is only logged, and the mob is still used without it.
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            } catch (Exception ex) {
                DungeonEvents.LOG.debug("finalizeSpawn failed for {}", type, ex);
            }
            mob.m_21530_(); // never despawns
            mob.m_20049_(TAG); // marks the mob as a dungeon mob
            scale(mob, tier, partySize, kind, rand);
            // If the level refuses the mob, the loop tries another type.
            if (level.m_7967_(mob)) {
                return mob;
            }
            DungeonEvents.LOG.warn("Level refused to add {}", BuiltInRegistries.f_256780_.m_7981_(type));
        }
        return null;
    }

    /** Scales life and damage by tier, with party and elite bonus. */
    private static void scale(Mob mob, int tier, int partySize, int kind, RandomSource rand) {
        DungeonConfig.General g = DungeonConfig.general();
        // Tier 1 and a solo player both give 0 here, so neither adds any bonus.
        int t = Math.max(0, tier - 1);
        int extra = Math.max(0, partySize - 1);
        double party = g.partyHealthFactor * extra;

        double health;
        if (kind == 0) {
            health = g.mobHealthPerTier * t + party + g.partyCrowdHealthFactor * extra;
        } else {
            // Bosses scale with their own tier factor and more strongly with the party.
            health = g.bossHealthPerTier * t + party * 1.3;
        }
        double damage = g.mobDamagePerTier * t + g.partyDamageFactor * extra;

        // Only regular mobs can become elite. The chance rises by 0.01 per tier, so tier 10 adds
        // 0.10 to the base chance.
        if (kind == 0 && rand.m_188501_() < (g.eliteBaseChance + tier * 0.01)) {
            // A bonus of 0.4 becomes 1.4. As MULTIPLY_TOTAL, that means 2.4 × the base health.
            health = health * 1.5 + 0.8;
            damage += 0.25;
            mob.m_6593_(Msg.text("Élite {" + mob.m_6095_().m_20676_().getString() + "}"));
            mob.m_146915_(true);
        }

        modify(mob, Attributes.f_22276_, HEALTH_ID, health);
        modify(mob, Attributes.f_22281_, DAMAGE_ID, damage);
        // Healed after the modifiers so the mob starts at its new maximum.
        mob.m_21153_(mob.m_21233_());
    }

    private static void modify(Mob mob, Attribute attr, UUID id, double amount) {
        // A bonus ≤ 0 adds no modifier at all.
        if (amount <= 0) {
            return;
        }
        AttributeInstance inst = mob.m_21051_(attr);
        if (inst == null) {
            return;
        }
        inst.m_22120_(id);
        inst.m_22125_(new AttributeModifier(id, "recraftdungeons_scale", amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
