// Stand-in for Minecraft 1.20.1's ItemEntity (not available here): only the members this mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack lying in the world; it despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike Minecraft, which gives a new item a small random starting velocity, this stub gives
     * it no motion.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_(f_19796_.m_188501_() * 360f);
        m_32045_(stack);
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack == null ? ItemStack.f_41583_ : stack;
    }

    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    public void m_32060_() {
        this.pickupDelay = 10;
    }

    public void m_32061_() {
        this.pickupDelay = 0;
    }

    public void m_32064_() {
        this.pickupDelay = 32767;
    }

    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    public void m_32052_(UUID thrower) {
        this.thrower = thrower;
    }

    public void m_266426_(UUID target) {
        this.target = target;
    }

    public int m_32059_() {
        return age;
    }

    public void m_32065_() {
        this.age = -6000;
    }

    @Override
    public Component m_7755_() {
        Component name = m_7770_();
        return name != null ? name : item.m_41619_() ? super.m_7755_() : item.m_41786_();
    }

    /**
     * This tick only counts down the pickup delay and the age; unlike Minecraft's, it has no
     * gravity or motion and never merges stacks.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
        if (age != -32768) {
            age++;
        }
        if (m_9236_() != null && !m_9236_().f_46443_ && age >= 6000) {
            m_146870_();
        }
    }

    /**
     * Unlike Minecraft, this stub saves no Health or Owner entry, so the target set by m_266426_
     * is not written.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        if (thrower != null) {
            tag.m_128362_("Thrower", thrower);
        }
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        pickupDelay = tag.m_128448_("PickupDelay");
        if (tag.m_128403_("Thrower")) {
            thrower = tag.m_128342_("Thrower");
        }
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
    }
}
