/*
 * Spawns a glowing star entity on the ground that any non-spectator player collects by touching,
 * right-clicking or hitting it, and that removes itself once it reaches its lifetime. Every path
 * into collection goes through the same alive check before collect(), which hands out the shards,
 * plays the effects, reports to StarShower and then removes the entity. The golden flag is kept in
 * synced entity data so clients can read it. Shard count and lifetime are plain fields that only
 * the server uses.
 */
package fr.evbeno.events.starfall;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.item.EvbenoItems;
import fr.evbeno.events.particle.MorphParticles;
import fr.evbeno.events.platform.Reg;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The impact point of a fall: a static blob of starlight on the ground.
 * Touching, right-clicking or hitting it collects its shards.
 */
public class FallenStar extends Entity {
    /**
     * Filled in by register(); it stays null until register() has run.
     */
    public static EntityType<FallenStar> FALLEN_STAR;
    /**
     * Synced flag that marks a golden star; golden() reads it and collect() uses it to pick a
     * higher or lower sound pitch.
     */
    private static final EntityDataAccessor<Boolean> GOLDEN =
            SynchedEntityData.m_135353_(FallenStar.class, EntityDataSerializers.f_135035_);

    /**
     * Measured in ticks against the entity's own age, so the default of 3600 lasts three minutes
     * at 20 ticks per second unless setup() changes it.
     */
    private int lifetime = 3600;
    /** Shard count that will be granted by this star. */
    private int shards = 1;

    public FallenStar(EntityType<? extends FallenStar> type, Level level) {
        super(type, level);
        // Both flags are set on every instance, client copies included, so the star stays where it
        // was placed instead of falling.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static void register() {
        // The hitbox is 1.4 blocks wide and 1.9 tall, which gives players a large target to touch
        // or click.
        FALLEN_STAR = Reg.register((Registry) BuiltInRegistries.f_256780_, EvbenoEvents.rl("fallen_star"),
                EntityType.Builder.<FallenStar>m_20704_(FallenStar::new, MobCategory.MISC)
                        .m_20699_(1.4F, 1.9F).m_20719_().m_20702_(10).m_20717_(20)
                        .m_20712_("fallen_star"));
    }

    /** Sets the star's colour, shard count and lifetime in ticks. */
    void setup(boolean golden, int shards, int lifetime) {
        // The flag goes through synced data, so clients see the new colour, while shards and
        // lifetime stay on the server only.
        this.f_19804_.m_135381_(GOLDEN, golden);
        this.shards = shards;
        this.lifetime = lifetime;
    }

    public boolean golden() {
        return this.f_19804_.m_135370_(GOLDEN);
    }

    protected void m_8097_() {
        // Registers the flag with its default of false; it has to be defined here before setup()
        // or golden() can read or write it.
        this.f_19804_.m_135372_(GOLDEN, false);
    }

    /** Sparkles on the client; on the server a periodic chime, and the star fades once its lifetime is over. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = this.m_9236_();
        if (level.f_46443_) {
            // Each client tick has a one-in-three chance of one spark within 0.8 blocks on either
            // side horizontally, 0.4 to 1.6 blocks up, drifting upward at 0.02 to 0.05.
            if (this.f_19796_.m_188503_(3) == 0) {
                level.m_7106_(MorphParticles.SPARK,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.6,
                        this.m_20186_() + 0.4 + this.f_19796_.m_188500_() * 1.2,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.6,
                        0.0, 0.02 + this.f_19796_.m_188500_() * 0.03, 0.0);
            }
            if (this.f_19796_.m_188503_(9) == 0) {
                level.m_7106_(ParticleTypes.f_123810_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.6,
                        this.m_20186_() + 0.3,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.6,
                        0.0, 0.04, 0.0);
            }
            return;
        }

        // Age 0, 50, 100 and so on, so the chime plays every 2.5 seconds, with a pitch picked
        // between 0.7 and 1.2.
        if (this.f_19797_ % 50 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.AMBIENT,
                    2.5F, 0.7F + this.f_19796_.m_188501_() * 0.5F);
        }
        // This is the server-side timeout; a star nobody collects bursts into 25 particles, plays
        // a fading sound and is removed.
        if (this.f_19797_ >= this.lifetime) {
            ServerLevel server = (ServerLevel) level;
            server.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(),
                    25, 0.3, 0.4, 0.3, 0.05);
            level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    SoundEvents.f_144242_, SoundSource.AMBIENT, 1.5F, 0.6F);
            this.m_146870_();
        }
    }

    /** Touching the star also collects it, like any item entity. */
    public void m_6123_(Player player) {
        // The alive check stops a second collection in the same tick, because collect() removes
        // the entity and it no longer counts as alive.
        if (player instanceof ServerPlayer server && !player.m_5833_() && this.m_6084_()) {
            collect(server);
        }
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer server && !player.m_5833_() && this.m_6084_()) {
            collect(server);
        }
        // Returns a sided success, so the client sees success and the server consumes the click,
        // whether or not anything was collected.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // A strike by a player harvests the star.
        if (source.m_7639_() instanceof ServerPlayer player && !player.m_5833_() && this.m_6084_()) {
            collect(player);
            // True only when the star was harvested; any other damage, including from non-players,
            // is ignored and returns false.
            return true;
        }
        return false;
    }

    private void collect(ServerPlayer player) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        // A single stack of the whole shard count; a count above the item's stack limit is not
        // split here.
        ItemStack stack = new ItemStack(EvbenoItems.STAR_SHARD, this.shards);
        player.m_7938_(this, this.shards);
        // If the inventory cannot take the stack, it is dropped at the player's feet instead, so
        // shards are never lost.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        level.m_8767_(MorphParticles.SPARK, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(),
                40, 0.4, 0.5, 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(),
                18, 0.2, 0.3, 0.2, 0.12);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                SoundEvents.f_144050_, SoundSource.PLAYERS, 1.2F, 1.2F);
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5F,
                this.golden() ? 1.2F : 1.7F);
        // The shower is told after the shards are handed out, and the star is removed last so the
        // effects still use its position.
        StarShower.collected(player, this.shards);
        this.m_146870_();
    }

    public boolean m_6087_() {
        // Only a live star can be targeted, so clicks and hits stop registering once it has been
        // collected or has faded.
        return this.m_6084_();
    }

    public boolean m_6094_() {
        return false;
    }

    /** Rendered up to 160 blocks away. */
    public boolean m_6783_(double distance) {
        // The argument is a squared distance: 160 × 160 = 25600.
        return distance < 25600.0;
    }

    public boolean m_142391_() {
        return false;
    }

    /**
     * Both save hooks are empty, so the golden flag, shard count and lifetime are not written out
     * with the entity.
     */
    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the stock spawn packet; the golden flag reaches the client through synced data, not
        // through this packet.
        return new ClientboundAddEntityPacket(this);
    }
}
