// Stand-in for Minecraft 1.20.1's LivingEntity (not available here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * A living entity: health, attributes, effects and equipment. Damage goes hurt (m_6469_, posts
 * LivingAttackEvent (for a player, Player.hurt posts it before) and LivingDamageEvent) ->
 * actuallyHurt (m_6475_) -> die (m_6667_) when health reaches 0; die is the one place a death
 * happens (posts LivingDeathEvent). The SRG members go through the methods under the names the
 * mod's mixins target (hurt, heal, dropAllDeathLoot, isPushable).
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean f_20890_;
    private LivingEntity lastHurtByMob;
    private boolean sleeping;

    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public int f_20916_, f_20917_, f_20919_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public boolean f_20911_;
    public InteractionHand f_20912_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(type == null ? m_21183_().m_22265_() : DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
    }

    /** Health, armor, knockback resistance, speed and toughness. */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---------------------------------------------------------------- health

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0f, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        AttributeInstance max = m_21051_(Attributes.f_22276_);
        return max == null ? 20f : (float) max.m_22135_();
    }

    public void m_5634_(float amount) {
        heal(amount);
    }

    public void heal(float amount) {
        // This stub posts no LivingHealEvent, unlike Forge, whose heal lets a handler change or
        // cancel the amount before it is added.
        if (health > 0f) {
            m_21153_(health + amount);
        }
    }

    public boolean m_21224_() {
        return health <= 0f;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0f;
    }

    public int m_21230_() {
        AttributeInstance armor = m_21051_(Attributes.f_22284_);
        return armor == null ? 0 : (int) Math.floor(armor.m_22135_());
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public void m_6703_(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return hurt(source, amount);
    }

    /** Refused when invulnerable to it, on the client, or already dead; else actuallyHurt and maybe die. */
    public boolean hurt(DamageSource source, float amount) {
        // Unlike vanilla, there are no invulnerability ticks after a hit, no armor, effect or
        // absorption reduction and no LivingHurtEvent, so each accepted call takes the full amount
        // off the health.
        if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_() || m_213877_() || amount < 0f) {
            return false;
        }
        if (!(this instanceof Player) && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        // Here LivingDamageEvent sees the raw amount before any damage is dealt, and cancelling it
        // still returns true; Forge posts it from actuallyHurt after the reductions.
        if (MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(this, source, amount))) {
            return true;
        }
        m_6475_(source, amount);
        f_20916_ = f_20917_ = 10;
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    /** actuallyHurt: takes the amount off the health. */
    protected void m_6475_(DamageSource source, float amount) {
        m_21153_(health - amount);
    }

    /** kill: deals the /kill damage. */
    @Override
    public void m_6074_() {
        m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /**
     * die: the single place where a living entity dies. Drops its loot; the body leaves the level
     * 20 ticks later (players override what follows the death).
     */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        f_20890_ = true;
        // Vanilla die leaves the health as it is; this stub zeroes it, so calling die directly
        // also makes the entity count as dead.
        health = 0f;
        if (m_9236_() != null && !m_9236_().f_46443_) {
            dropAllDeathLoot(source);
        }
    }

    /** No loot tables here, so nothing drops. */
    protected void dropAllDeathLoot(DamageSource source) {
    }

    public void m_5618_(float yaw) {
        f_20883_ = yaw;
    }

    @Override
    public void m_5616_(float yaw) {
        f_20885_ = yaw;
    }

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    /** The main arm: right. */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** Swings an arm: an animation only. */
    public void m_6674_(InteractionHand hand) {
        f_20911_ = true;
        f_20912_ = hand;
    }

    public boolean m_5803_() {
        return sleeping;
    }

    public void m_5796_() {
        sleeping = false;
    }

    public void standInSetSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean m_6147_() {
        // This stub never reports climbing, unlike vanilla, which checks the block at the feet for
        // ladders, vines and the like.
        return false;
    }

    public MobType m_6336_() {
        ResourceLocation key = EntityType.m_20613_(m_6095_());
        // Vanilla's base class returns the undefined type and each mob class overrides it; this
        // stub instead marks minecraft ids listed in EntityType.UNDEAD as undead.
        return key != null && "minecraft".equals(key.m_135827_()) && EntityType.UNDEAD.contains(key.m_135815_())
                ? MobType.f_21641_ : MobType.f_21640_;
    }

    /** The entity picked up an item or orb: shown as an animation only. */
    public void m_7938_(Entity entity, int amount) {
    }

    protected float m_5632_(float yRot, float animStep) {
        return animStep;
    }

    @Override
    public boolean m_6094_() {
        return isPushable();
    }

    public boolean isPushable() {
        return m_6084_() && !m_5833_();
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    // ---------------------------------------------------------------- attributes

    public AttributeMap m_21204_() {
        return attributes;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    public double m_21172_(Attribute attribute) {
        return attributes.m_22185_(attribute);
    }

    // ---------------------------------------------------------------- effects

    public boolean m_5801_() {
        return true;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    /** Adds an effect, keeping the stronger or longer one when it is already there. */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        if (effect == null || !m_5801_()) {
            return false;
        }
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        // This stub drops a weaker effect even when it lasts longer, where vanilla keeps it hidden
        // under the stronger one; no effect event is posted and the effect's attribute modifiers
        // are not applied.
        if (old != null && (old.m_19564_() > effect.m_19564_()
                || old.m_19564_() == effect.m_19564_() && !old.m_267633_(effect.m_19557_() - 1))) {
            return false;
        }
        activeEffects.put(effect.m_19544_(), new MobEffectInstance(effect));
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    public MobEffectInstance m_6234_(MobEffect effect) {
        return activeEffects.remove(effect);
    }

    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return Collections.unmodifiableCollection(new ArrayList<>(activeEffects.values()));
    }

    public Map<MobEffect, MobEffectInstance> m_21221_() {
        return activeEffects;
    }

    // ---------------------------------------------------------------- equipment

    public ItemStack m_6844_(EquipmentSlot slot) {
        ItemStack stack = equipment.get(slot);
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public Iterable<ItemStack> m_6168_() {
        java.util.List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                armor.add(m_6844_(slot));
            }
        }
        return armor;
    }

    // ---------------------------------------------------------------- ticking and saving

    @Override
    public void m_6075_() {
        super.m_6075_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        // tickDeath: a dead entity stays in its level 20 ticks (deathTime), then leaves it
        // (a player here respawns in place instead).
        if (m_21224_() && !(this instanceof net.minecraft.world.entity.player.Player) && ++f_20919_ >= 20) {
            m_142687_(RemovalReason.KILLED);
        }
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().standInTick()) {
                it.remove();
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only these three keys are written; vanilla also saves absorption, hurt and death times
        // among others.
        tag.m_128350_("Health", health);
        tag.m_128365_("Attributes", attributes.m_22180_());
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance effect : activeEffects.values()) {
                effects.add(effect.m_19555_(new CompoundTag()));
            }
            tag.m_128365_("ActiveEffects", effects);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", 9)) {
            attributes.m_22168_(tag.m_128437_("Attributes", 10));
        }
        if (tag.m_128425_("ActiveEffects", 9)) {
            ListTag effects = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.m_19560_(effects.m_128728_(i));
                if (effect != null) {
                    activeEffects.put(effect.m_19544_(), effect);
                }
            }
        }
        if (tag.m_128425_("Health", 99)) {
            m_21153_(tag.m_128457_("Health"));
        }
    }
}
