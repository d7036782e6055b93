/*
 * Spawns one-off visual effects in a server level: a lightning bolt, particle rings and columns,
 * and a firework rocket with a random explosion. Each static method acts at once on the level it
 * is given and keeps no state of its own, sharing only the dust particle options and the colour
 * pairs below.
 */
package fr.evbeno.events.minigame.jacques;

import java.util.Random;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Visual effects of the minigame. */
final class JacquesShow {

    static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1f, 0.15f, 0.1f), 1.6f);
    static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1f, 0.8f, 0.2f), 1.4f);

    private JacquesShow() {}

    static void bolt(ServerLevel level, Vec3 at) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // The entity factory can return null, in which case no bolt is placed or spawned.
        if (bolt == null) {
            return;
        }
        bolt.m_20219_(at);
        bolt.m_20874_(true);
        level.m_7967_(bolt);
    }

    static void ring(ServerLevel level, ParticleOptions particle, Vec3 centre, double radius, int count,
                     double rise) {
        for (int i = 0; i < count; i++) {
            // Points are spaced evenly round the circle, so a count of 8 puts them 45 degrees
            // apart; a count of 0 skips the loop entirely and never divides.
            double angle = 2 * Math.PI * i / count;
            level.m_8767_(particle, centre.f_82479_ + Math.cos(angle) * radius, centre.f_82480_,
                    centre.f_82481_ + Math.sin(angle) * radius, 1, 0, rise, 0, 0);
        }
    }

    static void column(ServerLevel level, ParticleOptions particle, Vec3 feet, double height, int count) {
        for (int i = 0; i < count; i++) {
            // Heights run from the feet up to just below feet plus height: with height 2 and count
            // 4 they are 0, 0.5, 1 and 1.5.
            level.m_8767_(particle, feet.f_82479_, feet.f_82480_ + height * i / count, feet.f_82481_, 2,
                    0.15, 0.05, 0.15, 0);
        }
    }

    /**
     * Each row is the explosion colour pair for one rocket, as RGB ints.
     */
    private static final int[][] FIREWORK_COLOURS = {
            {0xFFC94A, 0xFF7A1A}, {0x7FE8FF, 0x3A7BFF}, {0xB57CFF, 0xFF6BD6}, {0x7CFF8A, 0xFFFFFF}
    };

    /** A firework launched at a random spot around a position. */
    static void firework(ServerLevel level, Random random, Vec3 around) {
        double angle = random.nextDouble() * Math.PI * 2;
        // The radius falls between 6 and 9 blocks, so the rocket rises on a ring around the
        // position and never on it.
        double radius = 6 + random.nextDouble() * 3;
        int[] colours = FIREWORK_COLOURS[random.nextInt(FIREWORK_COLOURS.length)];

        CompoundTag explosion = new CompoundTag();
        explosion.m_128344_("Type", (byte) random.nextInt(5));
        explosion.m_128385_("Colors", colours);
        explosion.m_128385_("FadeColors", new int[] {0xFFFFFF});
        explosion.m_128379_("Trail", true);
        explosion.m_128379_("Flicker", random.nextBoolean());
        ListTag explosions = new ListTag();
        explosions.add(explosion);

        CompoundTag fireworks = new CompoundTag();
        fireworks.m_128365_("Explosions", explosions);
        fireworks.m_128344_("Flight", (byte) 2);
        ItemStack stack = new ItemStack(Items.f_42688_);
        // The explosion settings go under the stack's Fireworks tag, where the rocket entity reads
        // them.
        stack.m_41784_().m_128365_("Fireworks", fireworks);

        level.m_7967_(new FireworkRocketEntity(level, around.f_82479_ + Math.cos(angle) * radius,
                around.f_82480_ + 0.5, around.f_82481_ + Math.sin(angle) * radius, stack));
    }
}
