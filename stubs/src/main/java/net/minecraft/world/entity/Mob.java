// Stand-in for Minecraft 1.20.1's Mob (not available here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A mob: target, no-AI flag, persistence, drop chances. No AI runs; navigation walks straight. */
public abstract class Mob extends LivingEntity {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this);
        this.sensing = new Sensing(this);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            dropChances.put(slot, 0.085f);
        }
    }

    /** Living attributes plus follow range and attack knockback. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
        // Vanilla setNoAi only sets the flag; this stub also stops the current navigation.
        if (noAi) {
            navigation.m_26573_();
        }
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public boolean m_21532_() {
        return persistenceRequired;
    }

    public boolean m_21531_() {
        return canPickUpLoot;
    }

    public void m_21553_(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float standInDropChance(EquipmentSlot slot) {
        return dropChances.get(slot);
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public Sensing m_21574_() {
        return sensing;
    }

    /** finalizeSpawn: nothing is rolled here (no random gear); the spawn data is passed through. */
    public SpawnGroupData m_6518_(Level level, Object difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    /** playAmbientSound: {@code <ns>:entity.<type>.ambient} where the mob stands, unless it is silent. */
    public void m_8032_() {
        net.minecraft.resources.ResourceLocation type = EntityType.m_20613_(m_6095_());
        if (type != null && m_9236_() != null && !m_20067_()) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), net.minecraft.sounds.SoundEvent.m_262824_(
                    new net.minecraft.resources.ResourceLocation(type.m_135827_(), "entity." + type.m_135815_() + ".ambient")),
                    net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
    }

    public int m_8100_() {
        return 80;
    }

    public boolean m_6573_(Player player) {
        // Vanilla also refuses a mob that is already leashed; that check is absent here.
        return !(this instanceof net.minecraft.world.entity.monster.Enemy);
    }

    public boolean m_6785_(double distanceSqr) {
        return true;
    }

    public void m_6043_() {
    }

    public boolean m_21536_() {
        return false;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        // This stub skips the leash, name tag and spawn egg handling that vanilla runs before
        // mobInteract, so a living mob goes straight to m_6071_.
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Stand-in internal: blocks per tick this mob walks at speed factor 1. */
    public double standInMoveSpeed() {
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        return speed == null ? 0.25 : speed.m_22135_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!noAi && m_9236_() != null && !m_9236_().f_46443_ && m_6084_()) {
            if (target != null && !target.m_6084_()) {
                target = null;
            }
            navigation.standInTick();
        }
    }
}
