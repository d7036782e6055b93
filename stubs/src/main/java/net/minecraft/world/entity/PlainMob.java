// Stand-in for Minecraft 1.20.1's vanilla mobs (not available here): one plain mob class for every vanilla mob id.
package net.minecraft.world.entity;

import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** A vanilla mob with no behaviour of its own: health, attributes, equipment and tags only. */
public class PlainMob extends Mob {
    public PlainMob(EntityType<? extends PlainMob> type, Level level) {
        super(type, level);
    }

    /** A vanilla monster (zombie, skeleton, ...). */
    public static class Hostile extends PlainMob implements Enemy {
        public Hostile(EntityType<? extends Hostile> type, Level level) {
            super(type, level);
        }
    }
}
