// Stand-in for Minecraft 1.20.1's ExperienceOrb (not available here): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An experience orb holding some points; it despawns after 6000 ticks. */
public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    /** Adds orbs worth {@code amount} points at a position. */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        if (amount > 0) {
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount));
        }
    }

    public int m_20801_() {
        return value;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (++age >= 6000 && m_9236_() != null && !m_9236_().f_46443_) {
            m_146870_();
        }
    }
}
