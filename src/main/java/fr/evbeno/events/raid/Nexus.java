package fr.evbeno.events.raid;

import fr.evbeno.events.EvbenoEvents;
import fr.evbeno.events.platform.FabricDefaultAttributeRegistry;
import fr.evbeno.events.platform.Reg;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The nexus of the village defense: a GeckoLib-animated entity that raid attackers strike. It keeps no state of its
 * own beyond its synced mood; hits and its destruction are handed to {@link Defense}.
 */
public class Nexus extends Mob implements GeoEntity {

	// -------------------------------------------------------------------------------------------- //
	// The moods, synced to clients through entity data and picking the main animation.
	// -------------------------------------------------------------------------------------------- //
	public static final int IDLE = 0;
	/**
	 * These values travel in synced entity data, so server and client must agree on them.
	 */
	public static final int CRITICAL = 1;
	public static final int OVERLOAD = 2;
	public static final int TRIUMPH = 3;

	public static EntityType<Nexus> NEXUS;

	/**
	 * The accessor is registered once for the class, before any instance is built.
	 */
	private static final EntityDataAccessor<Integer> MOOD = SynchedEntityData.m_135353_(Nexus.class, EntityDataSerializers.f_135028_);

	private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.nexus.idle");
	private static final RawAnimation CRITICAL_ANIM = RawAnimation.begin().thenLoop("animation.nexus.critical");
	// Plays once and holds its last frame.
	private static final RawAnimation OVERLOAD_ANIM = RawAnimation.begin().thenPlayAndHold("animation.nexus.overload");
	private static final RawAnimation TRIUMPH_ANIM = RawAnimation.begin().thenLoop("animation.nexus.triumph");
	// The flinch has a controller of its own, so it can be triggered on top of the main animation.
	private static final RawAnimation HIT_ANIM = RawAnimation.begin().thenPlay("animation.nexus.hit");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public Nexus(EntityType<? extends Nexus> type, Level level) {
		super(type, level);
		this.m_21557_(true); // no AI
		this.m_20242_(true); // no gravity: it stays where it was placed
		this.m_21530_(); // persistent
	}

	public static void register() {
		NEXUS = Reg.register(BuiltInRegistries.f_256780_, EvbenoEvents.rl("nexus"), EntityType.Builder.m_20704_(Nexus::new, MobCategory.MISC)
			.m_20699_(2.0f, 3.6f).m_20719_().m_20702_(10).m_20712_("nexus"));
		FabricDefaultAttributeRegistry.register(NEXUS, () -> Mob.m_21552_()
			.m_22268_(Attributes.f_22276_, 20.0)
			// Full knockback resistance.
			.m_22268_(Attributes.f_22278_, 1.0));
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Every new nexus, including a reloaded one, starts idle.
		this.f_19804_.m_135372_(MOOD, IDLE);
	}

	/** The mood, synced from the server, that picks the main animation. */
	public int mood() {
		return this.f_19804_.m_135370_(MOOD);
	}

	void setMood(int mood) {
		// Set on the server; clients follow through the synced data.
		this.f_19804_.m_135381_(MOOD, mood);
	}

	/** Plays the hit animation once. */
	void flinch() {
		// The controller and animation names must match the ones registered in
		// registerControllers.
		this.triggerAnim("hit", "hit");
	}

	// -------------------------------------------------------------------------------------------- //
	// Striking the nexus
	// -------------------------------------------------------------------------------------------- //

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Hits are resolved on the server only, and never once the nexus is removed.
		if (this.m_9236_().f_46443_ || this.m_213877_()) {
			return false;
		}

		// Damage carrying this tag breaks the nexus outright.
		if (source.m_269533_(DamageTypeTags.f_268738_)) {
			Defense.breakNexus(this);
			// The hit counts as taken, whatever the session does with it.
			return true;
		}

		// Only raid attackers strike the nexus; players and anything else do nothing.
		Entity by = source.m_7639_();
		// Players are rejected before the attacker check, so a player is never treated as an
		// attacker.
		if (by == null || by instanceof Player || !Defense.isAttacker(by)) {
			return false;
		}
		// An explosion caused and carried by the same attacker: it blew itself up.
		boolean selfBlast = source.m_269533_(DamageTypeTags.f_268415_) && source.m_7640_() == by;
		// Whether the hit counts is left to the session.
		return Defense.strikeNexus((ServerLevel) this.m_9236_(), by, selfBlast);
	}

	@Override
	public void m_6074_() {
		// A kill is turned into the session's breaking, instead of the normal death.
		Defense.breakNexus(this); // a kill goes through the session as well
	}

	// -------------------------------------------------------------------------------------------- //
	// Not a mob, really
	// -------------------------------------------------------------------------------------------- //

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_7324_(Entity entity) {
		// Nothing pushes the nexus.
	}

	@Override
	public boolean m_6087_() {
		return !this.m_213877_();
	}

	@Override
	public boolean m_6573_(Player player) {
		return false;
	}

	@Override
	public boolean m_5801_() {
		return false;
	}

	@Override
	public boolean m_6785_(double distance) {
		return false; // never despawns by distance
	}

	@Override
	public void m_6043_() {
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	/**
	 * These tag hooks add nothing, so the mood never goes into a tag, and a reload starts from the
	 * default idle mood.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
	}

	@Override
	public void m_7378_(CompoundTag tag) {
	}

	// -------------------------------------------------------------------------------------------- //
	// Animation
	// -------------------------------------------------------------------------------------------- //

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Mood changes blend over 6 ticks. The mood is read again on every animation pass, so a
		// synced change shows without any further call.
		controllers.add(new AnimationController<>(this, "main", 6, state -> state.setAndContinue(switch (mood()) {
			case CRITICAL -> CRITICAL_ANIM;
			case OVERLOAD -> OVERLOAD_ANIM;
			case TRIUMPH -> TRIUMPH_ANIM;
			default -> IDLE_ANIM;
		})));
		// This controller stops on its own and plays only when flinch triggers it.
		controllers.add(new AnimationController<>(this, "hit", 0, state -> PlayState.STOP).triggerableAnim("hit", HIT_ANIM));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
