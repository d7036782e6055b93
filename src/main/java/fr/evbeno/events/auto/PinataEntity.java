/*
 * Drives a hovering mob that drifts around an anchor point, runs from the nearest player within
 * fleeRadius and dashes away from whoever hits it. Each update picks a desired direction (dash,
 * flee or wander), adds a pull back toward the anchor and blends it into heading. It then probes
 * ground heights with groundY along the offsets in TURNS to choose a walkable step, and holds a
 * hover height above the tracked ground. Nothing moves until anchor() has supplied a point. Hits
 * are passed to Pinata.hit, and the synced RUNNING flag picks the dash or fly animation.
 */
package fr.evbeno.events.auto;

import fr.evbeno.events.raid.RaidFx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PinataEntity extends Mob implements GeoEntity {

	public static EntityType<PinataEntity> PINATA;

	private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.pinata.fly");
	private static final RawAnimation DASH = RawAnimation.begin().thenLoop("animation.pinata.dash");

	/**
	 * Synced flag written every update from the fast test and read by running(), which the
	 * animation controller uses.
	 */
	private static final EntityDataAccessor<Boolean> RUNNING = SynchedEntityData.m_135353_(PinataEntity.class, EntityDataSerializers.f_135035_);

	private static final int[] CONFETTI = {
			0xFF4FA3, 0xFFD24A, 0x4FE3FF, 0x8CFF5A, 0xB266FF, 0xFF7A2A
	};

	/**
	 * STEP_UP is the highest rise and DROP the deepest fall, measured from the tracked ground, at
	 * which a probed surface still counts as walkable.
	 */
	private static final double STEP_UP = 1.2;
	private static final double DROP = 3.5;
	public static final double MAX_HEIGHT = 2.0;

	/**
	 * Degree offsets from heading, tried in order. They alternate sides with growing angle, so the
	 * straightest walkable direction wins; 180 is a full reversal.
	 */
	private static final double[] TURNS = {0, 35, -35, 70, -70, 110, -110, 150, -150, 180};

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	private Vec3 anchor;
	private Vec3 heading = new Vec3(1, 0, 0);
	private Vec3 wander;
	private int nextWander;

	private int dash;
	private Vec3 dashAway = Vec3.f_82478_;

	/**
	 * NaN means unknown. The next update measures it again from the current position.
	 */
	private double ground = Double.NaN;
	private Vec3 lastCheck;
	private int stuck;

	private double runSpeed = 0.31;
	private double wanderSpeed = 0.12;
	private double fleeRadius = 8;
	private double leash = 14;
	private double hover = 0.15;

	public PinataEntity(EntityType<? extends PinataEntity> type, Level level) {
		super(type, level);
		m_20242_(true);
		m_21557_(true);
		m_21530_();
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(RUNNING, false);
	}

	void anchor(Vec3 point) {
		anchor = point;
		ground = Double.NaN;
	}

	/**
	 * Inputs are clamped. Run speed stays at least 0.05 so flee and dash always move, leash is at
	 * least 4, and hover is kept within 0..1.
	 */
	void settings(double run, double wander, double flee, double leashDist, double height) {
		runSpeed = Math.max(0.05, run);
		wanderSpeed = Math.max(0, wander);
		fleeRadius = Math.max(0, flee);
		leash = Math.max(4, leashDist);
		hover = Mth.m_14008_(height, 0, 1);
	}

	public boolean running() {
		return f_19804_.m_135370_(RUNNING);
	}

	public double ground() {
		return ground;
	}

	// Body and head simply follow the yaw set while moving.
	@Override
	protected float m_5632_(float yRot, float animStep) {
		f_20883_ = m_146908_();
		f_20885_ = m_146908_();
		return animStep;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (m_9236_().f_46443_ || anchor == null) {
			return;
		}

		Vec3 p = m_20182_();

		// The scan starts half a block above the feet. If it finds no surface, the current y
		// becomes the ground.
		if (Double.isNaN(ground)) {
			double found = groundY(p.f_82479_, p.f_82481_, p.f_82480_ + 0.5);
			ground = Double.isNaN(found) ? p.f_82480_ : found;
		}

		Player threat = m_9236_().m_5788_(p.f_82479_, p.f_82480_, p.f_82481_, fleeRadius, pl -> !pl.m_5833_() && pl.m_6084_());

		Vec3 desire;
		double speed;
		// A dash set by flinch outranks fleeing and wandering. It moves along dashAway at 1.4
		// times runSpeed until the counter runs out.
		if (dash > 0) {
			dash--;
			desire = dashAway;
			speed = runSpeed * 1.4;
		} else if (threat != null) {
			desire = flat(p.m_82546_(threat.m_20182_()));
			speed = runSpeed;
		} else {
			// A new wander target is chosen every 40 to 99 updates, at a random angle and up to
			// half the leash from the anchor, e.g. within 7 blocks for leash 14. Speed drops to 0
			// within 1 block of it horizontally.
			if (--nextWander <= 0 || wander == null) {
				nextWander = 40 + f_19796_.m_188503_(60);
				double theta = f_19796_.m_188500_() * Math.PI * 2;
				double dist = f_19796_.m_188500_() * leash * 0.5;
				wander = anchor.m_82520_(Math.cos(theta) * dist, 0, Math.sin(theta) * dist);
			}
			desire = flat(wander.m_82546_(p));
			speed = p.m_82531_(wander.f_82479_, p.f_82480_, wander.f_82481_) < 1 ? 0 : wanderSpeed;
		}

		// Pull back toward the anchor once past 60% of the leash.
		double out = Math.sqrt(p.m_82531_(anchor.f_82479_, p.f_82480_, anchor.f_82481_));
		// Example with leash 14: at 11.2 blocks out the pull is (11.2 - 8.4) / 2.8 = 1. It caps at
		// 3 from 14 blocks on, where it outweighs any unit desire.
		if (out > leash * 0.6) {
			double pull = Math.min(3, (out - leash * 0.6) / (leash * 0.2));
			desire = desire.m_82549_(flat(anchor.m_82546_(p)).m_82490_(pull));
		}

		if (desire.m_82556_() > 1.0E-4) {
			Vec3 want = desire.m_82541_();
			// 55% old heading and 45% new direction give smooth turns. If the two cancel out, as
			// with opposite vectors, the new direction is taken outright.
			Vec3 blend = flat(heading.m_82490_(0.55).m_82549_(want.m_82490_(0.45)));
			heading = blend.m_82556_() < 1.0E-4 ? want : blend;
		}

		Vec3 step = Vec3.f_82478_;
		if (speed > 0) {
			// Try the turns in order and take the first one that leads onto walkable ground.
			for (double turn : TURNS) {
				Vec3 dir = rotate(heading, turn);
				// A turn needs walkable ground both at the probe, max(0.9, 3 x speed) ahead (0.93
				// at speed 0.31), and at the actual step point. If no turn passes, step stays zero
				// and only the height changes.
				Vec3 probe = p.m_82549_(dir.m_82490_(Math.max(0.9, speed * 3)));
				// Starting just above STEP_UP lets the downward scan find a surface up to STEP_UP
				// higher than the current ground.
				double far = groundY(probe.f_82479_, probe.f_82481_, ground + STEP_UP + 0.05);
				if (Double.isNaN(far) || far - ground > STEP_UP || ground - far > DROP) {
					continue;
				}
				double near = groundY(p.f_82479_ + dir.f_82479_ * speed, p.f_82481_ + dir.f_82481_ * speed, ground + STEP_UP + 0.05);
				if (Double.isNaN(near) || near - ground > STEP_UP || ground - near > DROP) {
					continue;
				}
				heading = dir;
				step = dir.m_82490_(speed);
				ground = near;
				break;
			}
		}

		// Target height is ground + hover + 0.08, plus a bob of up to 0.08. During a dash it adds
		// a hop of 0.6 * sin(dash / 8 * pi), e.g. 0.6 at dash 4. The change in height per update
		// is clamped to 0.5.
		double bob = Mth.m_14031_(f_19797_ * 0.3f) * 0.08;
		double hop = dash > 0 ? 0.6 * Mth.m_14031_(dash / 8f * 3.1415927F) : 0;
		double target = ground + hover + 0.08 + bob + hop;
		double dy = Mth.m_14008_(target - p.f_82480_, -0.5, 0.5);

		m_6478_(MoverType.SELF, new Vec3(step.f_82479_, dy, step.f_82481_));
		// Velocity is zeroed so that only the computed step moves the entity.
		m_20256_(Vec3.f_82478_);

		if (m_20186_() > ground + MAX_HEIGHT) {
			m_6034_(m_20185_(), ground + MAX_HEIGHT, m_20189_());
		}

		// Every 20 updates the position is compared with the last check. Two checks in a row under
		// 0.5 blocks of travel (squared 0.25) while trying to move rotate heading by 90 to 269
		// degrees. They also drop the wander target and force ground to be measured again.
		if (f_19797_ % 20 == 0) {
			if (lastCheck != null && speed > 0 && lastCheck.m_82557_(m_20182_()) < 0.25) {
				if (++stuck >= 2) {
					heading = rotate(heading, 90 + f_19796_.m_188503_(180));
					wander = null;
					ground = Double.NaN;
					stuck = 0;
				}
			} else {
				stuck = 0;
			}
			lastCheck = m_20182_();
		}

		// True when fleeing or dashing. Wandering counts only if wanderSpeed reaches 90% of
		// runSpeed.
		boolean fast = speed >= runSpeed * 0.9;
		f_19804_.m_135381_(RUNNING, fast);

		if (step.m_165925_() > 1.0E-4) {
			// Yaw is the atan2 of the step converted to degrees, minus 90. It is eased toward that
			// value faster while fast.
			float targetYaw = (float) (Mth.m_14136_(step.f_82481_, step.f_82479_) * 57.2957763671875) - 90;
			m_146922_(Mth.m_14189_(fast ? 0.45f : 0.2f, m_146908_(), targetYaw));
			f_20883_ = m_146908_();
			f_20885_ = m_146908_();
		}

		effects((ServerLevel) m_9236_(), fast);
	}

	private void effects(ServerLevel server, boolean fast) {
		double x = m_20185_();
		double y = m_20186_() + 0.7;
		double z = m_20189_();
		Vec3 back = heading.m_82490_(-0.9);

		// Colored dust trails behind the heading: 3 particles every 2 updates when fast, otherwise
		// 1 every 8.
		if (fast ? f_19797_ % 2 == 0 : f_19797_ % 8 == 0) {
			int color = CONFETTI[f_19796_.m_188503_(CONFETTI.length)];
			server.m_8767_(RaidFx.dust(color, fast ? 1.1f : 0.9f), x + back.f_82479_, y, z + back.f_82481_, fast ? 3 : 1, 0.25, 0.25, 0.25, 0);
		}
		if (f_19797_ % (fast ? 5 : 14) == 0) {
			server.m_8767_(ParticleTypes.f_123815_, x, y + 0.4, z, 1, 0.6, 0.3, 0.6, 0.01);
		}
		if (fast && f_19797_ % 6 == 0) {
			server.m_8767_(ParticleTypes.f_123759_, x + back.f_82479_, ground + 0.1, z + back.f_82481_, 1, 0.2, 0, 0.2, 0.01);
		}
	}

	/**
	 * Scans downward from floor(start) through at most 7 blocks, stopping at the level bottom.
	 * Returns NaN when the chunk check at (bx >> 4, bz >> 4) fails or no surface is found. A
	 * non-empty state from the first lookup gives y + 0.9; otherwise a non-empty shape gives its
	 * top on the Y axis.
	 */
	private double groundY(double x, double z, double start) {
		int bx = Mth.m_14107_(x);
		int bz = Mth.m_14107_(z);
		if (!m_9236_().m_7232_(bx >> 4, bz >> 4)) {
			return Double.NaN;
		}
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		int from = Mth.m_14107_(start);
		for (int y = from; y >= from - 6 && y >= m_9236_().m_141937_(); y--) {
			cursor.m_122178_(bx, y, bz);
			if (!m_9236_().m_6425_(cursor).m_76178_()) {
				return y + 0.9;
			}
			BlockState state = m_9236_().m_8055_(cursor);
			VoxelShape shape = state.m_60812_(m_9236_(), cursor);
			if (!shape.m_83281_()) {
				return y + shape.m_83297_(Direction.Axis.Y);
			}
		}
		return Double.NaN;
	}

	/**
	 * Drops the vertical part and normalizes. A near-zero horizontal length returns the zero
	 * vector, so callers must handle a zero direction.
	 */
	private static Vec3 flat(Vec3 v) {
		Vec3 f = new Vec3(v.f_82479_, 0, v.f_82481_);
		double l = f.m_82553_();
		return l < 1.0E-6 ? Vec3.f_82478_ : f.m_82490_(1 / l);
	}

	/**
	 * Rotates around the vertical axis. The y component of the result is always 0.
	 */
	private static Vec3 rotate(Vec3 v, double degrees) {
		double r = Math.toRadians(degrees);
		double c = Math.cos(r);
		double s = Math.sin(r);
		return new Vec3(v.f_82479_ * c - v.f_82481_ * s, 0, v.f_82479_ * s + v.f_82481_ * c);
	}

	/**
	 * Starts an 8-update dash away from the attacker. If the two stand at the same horizontal
	 * spot, the dash keeps the current heading.
	 */
	void flinch(Entity attacker) {
		Vec3 away = flat(m_20182_().m_82546_(attacker.m_20182_()));
		dashAway = away.m_82556_() < 1.0E-4 ? heading : away;
		heading = dashAway;
		dash = 8;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Always returns false. A source carrying the checked tag removes the entity with no hit.
		// A non-matching source whose m_7639_ is a player passing the m_5833_ check goes to
		// Pinata.hit.
		if (m_9236_().f_46443_ || m_213877_()) {
			return false;
		}
		if (source.m_269533_(DamageTypeTags.f_268738_)) {
			m_146870_();
			return false;
		}
		if (source.m_7639_() instanceof ServerPlayer player && !player.m_5833_()) {
			Pinata.hit((ServerLevel) m_9236_(), this, player);
		}
		return false;
	}

	/**
	 * Sends a player straight into the same Pinata.hit path, with the same guards as the damage
	 * method.
	 */
	public void struck(ServerPlayer player) {
		if (m_9236_().f_46443_ || m_213877_() || player.m_5833_()) {
			return;
		}
		Pinata.hit((ServerLevel) m_9236_(), this, player);
	}

	@Override
	public void m_6074_() {
		m_146870_();
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	@Override
	protected void m_7324_(Entity entity) {
	}

	@Override
	public boolean m_6087_() {
		return !m_213877_();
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
		return false;
	}

	@Override
	public void m_6043_() {
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	public void m_7380_(CompoundTag tag) {
	}

	@Override
	public void m_7378_(CompoundTag tag) {
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Transition length is 3. DASH plays while running and FLY otherwise.
		controllers.add(new AnimationController<>(this, "main", 3, state -> state.setAndContinue(running() ? DASH : FLY)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
