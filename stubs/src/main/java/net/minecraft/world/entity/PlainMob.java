// Stand-in for Minecraft 1.20.1's vanilla mobs (not available here): one plain mob class for every vanilla mob id.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * A vanilla mob with no behaviour of its own: health, attributes, equipment and tags only. One
 * that can be a baby (IsBaby for the zombie kinds, piglins and zoglins, a negative Age for the
 * other mobs that grow up: animals, villagers) has half the box.
 */
public class PlainMob extends Mob {
    private static final Set<String> BABY_FLAG = Set.of("zombie", "husk", "drowned", "zombie_villager",
            "zombified_piglin", "piglin", "zoglin");
    private boolean baby;

    public PlainMob(EntityType<? extends PlainMob> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ResourceLocation id = EntityType.m_20613_(m_6095_());
        boolean flag = id != null && BABY_FLAG.contains(id.m_135815_());
        baby = flag ? tag.m_128471_("IsBaby") : !(this instanceof Enemy) && tag.m_128451_("Age") < 0;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return baby ? super.m_6972_(pose).m_20388_(0.5f) : super.m_6972_(pose);
    }

    /** A vanilla monster (zombie, skeleton, ...). */
    public static class Hostile extends PlainMob implements Enemy {
        public Hostile(EntityType<? extends Hostile> type, Level level) {
            super(type, level);
        }
    }
}
