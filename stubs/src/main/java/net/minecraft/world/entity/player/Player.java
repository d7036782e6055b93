// Stand-in for Minecraft 1.20.1's Player (not available here): only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/** A player: profile, inventory (worn and held items live there), menus, food and experience. */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final SimpleContainer enderChest = new SimpleContainer(27);
    private final FoodData foodData = new FoodData();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    private InteractionHand eatingHand = InteractionHand.MAIN_HAND;
    private ItemStack eating = ItemStack.f_41583_;
    private int eatingTicks;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.f_19820_ = profile.getId();
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    /** Health 20, attack damage 1, speed 0.1, attack speed and luck. */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    /** A hit on a player: Forge posts LivingAttackEvent here, before LivingEntity's hurt (which skips players). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        return super.hurt(source, amount);
    }

    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    @Override
    public Component m_5446_() {
        return m_7770_() != null ? m_7770_() : m_7755_();
    }

    @Override
    public String m_6302_() {
        return profile.getName();
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Container m_36327_() {
        return enderChest;
    }

    public FoodData m_36324_() {
        return foodData;
    }

    public boolean m_7500_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    /** Eyes at 1.62 standing, 1.27 crouching, 0.4 swimming or sleeping. */
    @Override
    protected float m_6380_(net.minecraft.world.entity.Pose pose, net.minecraft.world.entity.EntityDimensions dimensions) {
        switch (pose) {
            case SWIMMING: case FALL_FLYING: case SPIN_ATTACK: case SLEEPING: return 0.4f;
            case CROUCHING: return 1.27f;
            default: return 1.62f;
        }
    }

    // ---------------------------------------------------------------- equipment (kept in the inventory)

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.m_8020_(Inventory.standInSlot(slot, inventory.f_35977_));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(Inventory.standInSlot(slot, inventory.f_35977_), stack == null ? ItemStack.f_41583_ : stack);
    }

    // ---------------------------------------------------------------- dropping

    /** Drops a stack at the player's feet (thrown when retain is false). */
    public ItemEntity m_36176_(ItemStack stack, boolean retainOwnership) {
        return drop(stack, false, retainOwnership);
    }

    /**
     * Adds an item entity holding the stack to the level (Mojang's name, which the mixins target).
     * A stack the player throws himself (retainOwnership) counts the drop stat.
     */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean retainOwnership) {
        if (stack == null || stack.m_41619_() || m_9236_() == null) {
            return null;
        }
        if (retainOwnership) {
            m_36220_(Stats.f_12927_);
        }
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (retainOwnership) {
            item.m_32052_(m_20148_());
        }
        m_9236_().m_7967_(item);
        return item;
    }

    // ---------------------------------------------------------------- eating

    /**
     * Stand-in internal: the use key held on a food in that hand (held already: nothing new). After
     * 32 ticks, if the stack is still in that hand, it is eaten: food, the item-used stat, one item
     * used up (not in creative).
     */
    public void standInStartEating(InteractionHand hand) {
        if (eatingTicks > 0 && eatingHand == hand && eating == m_21120_(hand)) {
            return;
        }
        eatingHand = hand;
        eating = m_21120_(hand);
        eatingTicks = 32;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (eatingTicks > 0 && --eatingTicks == 0 && m_21120_(eatingHand) == eating) {
            float[] food = eating.m_41720_().standInFood();
            foodData.m_38707_((int) food[0], food[1]);
            m_36246_(Stats.f_12982_.m_12902_(eating.m_41720_()));
            if (!m_7500_()) {
                eating.m_41774_(1);
            }
        }
    }

    // ---------------------------------------------------------------- menus

    /** Opens a menu (the server player shows it); none here. */
    public OptionalInt m_5893_(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu: back to the inventory menu. */
    public void m_6915_() {
        if (f_36096_ != f_36095_) {
            f_36096_.m_6877_(this);
        }
        f_36096_ = f_36095_;
    }

    // ---------------------------------------------------------------- experience, stats, sleep, sound

    public void m_6756_(int points) {
        f_36080_ += (float) points / m_36323_();
        f_36079_ = Math.max(0, f_36079_ + points);
        while (f_36080_ >= 1.0f) {
            f_36080_ = (f_36080_ - 1.0f) * m_36323_();
            f_36078_++;
            f_36080_ /= m_36323_();
        }
    }

    public void m_6749_(int levels) {
        f_36078_ = Math.max(0, f_36078_ + levels);
        if (f_36078_ == 0) {
            f_36080_ = 0f;
        }
    }

    /** Points needed for the next level. */
    public int m_36323_() {
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }

    public void m_36220_(ResourceLocation stat) {
        m_36246_(Stats.f_12988_.m_12902_(stat));
    }

    public void m_36222_(ResourceLocation stat, int amount) {
        m_36145_(Stats.f_12988_.m_12902_(stat), amount);
    }

    public void m_36246_(Stat<?> stat) {
        m_36145_(stat, 1);
    }

    /** Counts a stat (the server player keeps the counts). */
    public void m_36145_(Stat<?> stat, int amount) {
    }

    public void m_6145_(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        standInSetSleeping(false);
    }

    /** Plays a sound to this player only (the server player prints it). */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        foodData.m_38719_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
        foodData.m_38715_(tag);
    }
}
