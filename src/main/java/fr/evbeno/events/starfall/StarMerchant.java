/*
 * Defines a fixed, undamageable NPC whose only job is to open the star shard shop when a player
 * right-clicks it with the main hand. register() adds both the entity type and its default
 * attributes, and a mob needs both before it can spawn. Each server tick it slowly turns its head
 * towards the nearest player within 8 blocks, while clients draw a faint shimmer. Damage is
 * refused, with one kind of tagged damage and kill() removing it outright. Several overrides
 * return false or do nothing, so it cannot be pushed or leashed and does not despawn.
 */
package fr.evbeno.events.starfall;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.item.EvbenoItems;
import fr.evbeno.events.platform.FabricDefaultAttributeRegistry;
import fr.evbeno.events.platform.Reg;
import fr.evbeno.events.text.ChatLine;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Star Merchant: a motionless, invulnerable NPC that opens the star shard
 * shop on right-click.
 */
public class StarMerchant extends Mob {
    /**
     * Filled in by register(); it stays null until register() has run.
     */
    public static EntityType<StarMerchant> STAR_MERCHANT;

    /**
     * Shared display name, also used as the title of the shop window opened by StarMerchantShop.
     */
    public static final Component NAME = Component.m_237113_("Marchand d'\u00e9toiles")
            .m_130948_(Style.f_131099_.m_131148_(ChatLine.TEXT));

    public StarMerchant(EntityType<? extends StarMerchant> type, Level level) {
        super(type, level);
        // Frozen in place, never despawns and cannot be hurt.
        this.m_21557_(true);
        // Marks it as persistent so it survives chunk unloads with no player nearby.
        this.m_21530_();
        this.m_20331_(true);
        // Holds a star shard that it never drops.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(EvbenoItems.STAR_SHARD));
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    public static void register() {
        STAR_MERCHANT = Reg.register((Registry) BuiltInRegistries.f_256780_, EvbenoEvents.rl("star_merchant"),
                EntityType.Builder.<StarMerchant>m_20704_(StarMerchant::new, MobCategory.MISC)
                        .m_20699_(0.6F, 1.95F).m_20719_().m_20702_(10)
                        .m_20712_("star_merchant"));
        // Registered right after the entity type: a full-knockback-resistance value of 1.0 and 20
        // max health, which never matter here because damage is refused.
        FabricDefaultAttributeRegistry.register(STAR_MERCHANT,
                () -> Mob.m_21552_()
                        .m_22268_(Attributes.f_22276_, 20.0)
                        .m_22268_(Attributes.f_22278_, 1.0));
    }

    /** Purely decorative: a quiet shimmer, and a slow head turn towards the nearest player. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            // One-in-six chance per client tick, with a coin flip choosing which of the two
            // particle types appears, 0.3 to 2.1 blocks above the feet.
            if (this.f_19796_.m_188503_(6) == 0) {
                this.m_9236_().m_7106_(this.f_19796_.m_188499_() ? ParticleTypes.f_123810_
                                : ParticleTypes.f_175830_,
                        this.m_20208_(0.8), this.m_20186_() + 0.3 + this.f_19796_.m_188500_() * 1.8,
                        this.m_20262_(0.8), 0.0, 0.02, 0.0);
            }
            return;
        }
        // Head turning runs on the server only; with no player within 8 blocks the head keeps its
        // last angle.
        Player watched = this.m_9236_().m_45930_(this, 8.0);
        if (watched != null) {
            double dx = watched.m_20185_() - this.m_20185_();
            double dz = watched.m_20189_() - this.m_20189_();
            double dy = watched.m_20188_() - this.m_20188_();
            // atan2 in radians is turned into degrees, and 90 is subtracted to move from math
            // angles to the game's yaw, where zero faces south.
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
            // Pitch is negated because in the game a positive pitch looks down; the horizontal
            // distance is the second atan2 argument.
            float pitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
            // Each tick closes 30% of the remaining gap: from 0 towards 90 the head goes to 27,
            // then 45.9, easing in slowly.
            this.f_20885_ = Mth.m_14189_(0.3F, this.f_20885_, yaw);
            this.m_146926_(Mth.m_14189_(0.3F, this.m_146909_(), pitch));
        }
    }

    /** A main-hand click opens the shop. */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The game calls this once per hand, so ignoring the off hand stops the shop from opening
        // twice on one click.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer server && !player.m_5833_()) {
            // Spectators and client-side calls skip the shop; only a server player actually opens
            // it.
            StarMerchantShop.open(server, this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /** Never takes damage; damage of the tagged type removes it instead. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only damage carrying that tag removes it, and only on the server; every other hit does
        // nothing.
        if (!this.m_9236_().f_46443_ && source.m_269533_(DamageTypeTags.f_268738_)) {
            this.m_146870_();
        }
        // Always false, so no hurt animation, knockback or death ever runs.
        return false;
    }

    /** Killing it simply removes it. */
    @Override
    public void m_6074_() {
        // Removal skips the death path, so there are no drops and no death animation.
        this.m_146870_();
    }

    public boolean m_6094_() {
        return false;
    }

    protected void m_7324_(Entity entity) {
    }

    public boolean m_6573_(Player player) {
        return false;
    }

    public boolean m_5801_() {
        return false;
    }

    /**
     * Never removed for being far from players; together with the empty despawn check below, only
     * removal by code gets rid of it.
     */
    public boolean m_6785_(double distance) {
        return false;
    }

    public void m_6043_() {
    }
}
