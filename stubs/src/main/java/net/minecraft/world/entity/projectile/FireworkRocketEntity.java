// Stand-in for Minecraft 1.20.1's FireworkRocketEntity (not available here): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A firework rocket: it rises for its lifetime, then explodes (is removed). */
public class FireworkRocketEntity extends Projectile {
    private ItemStack stack = ItemStack.f_41583_;
    private int life;
    private int lifetime = 30;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20451_, level);
        m_6027_(x, y, z);
        this.stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        int flight = 1;
        if (!this.stack.m_41619_() && this.stack.m_41782_()) {
            flight += this.stack.m_41698_("Fireworks").m_128445_("Flight");
        }
        this.lifetime = 10 * flight + f_19796_.m_188503_(6) + f_19796_.m_188503_(7);
    }

    public ItemStack standInStack() {
        return stack;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Rises a fixed 0.5 blocks each tick here; Minecraft's rocket moves by its accelerating
        // velocity.
        m_6034_(m_20185_(), m_20186_() + 0.5, m_20189_());
        if (++life > lifetime && m_9236_() != null && !m_9236_().f_46443_) {
            // Removed only; Minecraft's rocket explodes with damage first.
            m_146870_();
        }
    }
}
