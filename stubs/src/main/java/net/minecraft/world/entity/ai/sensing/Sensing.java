// Stand-in for Minecraft 1.20.1's Sensing (not available here): only the members this mod calls.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** What a mob can see. Blocks do not hide anything here: a live entity in the same level is seen. */
public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean m_148306_(Entity entity) {
        return entity != null && entity.m_6084_() && entity.m_9236_() == mob.m_9236_();
    }
}
