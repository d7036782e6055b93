// Stand-in for Minecraft 1.20.1's Entity (not available here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An entity in a level: type, id, UUID, position, rotation, motion, tags, name and flags, all
 * kept in memory. No physics: moving only sets the position.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** Why an entity left its level. */
    public enum RemovalReason {
        /**
         * Each reason keeps only the destroy flag here; vanilla reasons also record whether the
         * entity should be saved.
         */
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** True when the entity is gone for good. */
        public boolean m_146965_() {
            return destroy;
        }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    /** Previous tick position (xo, yo, zo) and the one before the last move (xOld...). */
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19862_;
    public boolean f_19864_;

    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowing;
    private boolean customNameVisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private boolean invisible;
    private Component customName;
    private final Set<String> tags = new LinkedHashSet<>();
    private RemovalReason removalReason;
    private Pose pose = Pose.STANDING;
    private int remainingFireTicks;
    private int airSupply = 300;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean addedToWorld;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20398_(0.6f, 1.8f) : type.m_20680_();
        this.eyeHeight = m_6380_(pose, dimensions);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    /** Declares this entity's synced data (called once by the constructor). */
    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    // ---------------------------------------------------------------- level, identity

    public Level m_9236_() {
        return level;
    }

    /** Stand-in internal: the level sets itself here when the entity is added to it. */
    public void standInSetLevel(Level level) {
        this.level = level;
        this.addedToWorld = true;
        if (removalReason != null && !removalReason.m_146965_()) {
            removalReason = null;
        }
    }

    /** Forge: true once the entity was added to a level. */
    public boolean isAddedToWorld() {
        return addedToWorld;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return f_19820_;
    }

    public String m_20149_() {
        return f_19820_.toString();
    }

    public void m_20084_(UUID uuid) {
        this.f_19820_ = uuid;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public DamageSources m_269291_() {
        // This stub makes a fresh factory on every call; vanilla returns the level's shared damage
        // sources.
        return new DamageSources();
    }

    /** Forge: free data kept with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---------------------------------------------------------------- names

    public Component m_7755_() {
        return customName != null ? customName : m_6095_() == null ? Component.m_237113_("entity") : m_6095_().m_20676_();
    }

    public Component m_5446_() {
        // Returns the bare name here; vanilla adds team formatting, a hover event and the UUID as
        // insertion text.
        return m_7755_();
    }

    public String m_6302_() {
        return m_20149_();
    }

    public Component m_7770_() {
        return customName;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean m_20151_() {
        return customNameVisible;
    }

    /** A message to this entity: only players show it. */
    public void m_213846_(Component message) {
    }

    // ---------------------------------------------------------------- tags

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    // ---------------------------------------------------------------- position and rotation

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    public int m_146903_() {
        return (int) Math.floor(position.f_82479_);
    }

    public int m_146904_() {
        return (int) Math.floor(position.f_82480_);
    }

    public int m_146907_() {
        return (int) Math.floor(position.f_82481_);
    }

    /** x + (random in -1..1) * width * scale. */
    public double m_20208_(double scale) {
        return position.f_82479_ + m_20205_() * ((2.0 * f_19796_.m_188500_() - 1.0) * scale);
    }

    public double m_20262_(double scale) {
        return position.f_82481_ + m_20205_() * ((2.0 * f_19796_.m_188500_() - 1.0) * scale);
    }

    public double m_20227_(double scale) {
        return position.f_82480_ + m_20206_() * scale;
    }

    public double m_20188_() {
        return position.f_82480_ + m_20192_();
    }

    public float m_20192_() {
        return eyeHeight;
    }

    public float m_20236_(Pose pose) {
        return m_6380_(pose, m_6972_(pose));
    }

    /** Eye height for a pose and size. */
    protected float m_6380_(Pose pose, EntityDimensions dimensions) {
        return dimensions.f_20378_ * 0.85f;
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (position.f_82479_ - f_19854_) * partialTick,
                f_19855_ + (position.f_82480_ - f_19855_) * partialTick,
                f_19856_ + (position.f_82481_ - f_19856_) * partialTick);
    }

    public Vec3 m_146892_() {
        return new Vec3(position.f_82479_, m_20188_(), position.f_82481_);
    }

    public Vec3 m_20299_(float partialTick) {
        double x = f_19854_ + (position.f_82479_ - f_19854_) * partialTick;
        double y = f_19855_ + (position.f_82480_ - f_19855_) * partialTick + m_20192_();
        double z = f_19856_ + (position.f_82481_ - f_19856_) * partialTick;
        return new Vec3(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_20219_(Vec3 pos) {
        m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** moveTo: sets the position and resets the previous position to it. */
    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6027_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
        f_19859_ = yaw;
        f_19860_ = pitch;
    }

    /** teleportTo in the same level. */
    public void m_6021_(double x, double y, double z) {
        // Moves only this entity, in any level; vanilla teleports only in a server level and
        // carries the passengers along.
        m_6027_(x, y, z);
    }

    public void m_20035_(BlockPos pos, float yaw, float pitch) {
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, pitch);
    }

    /** move: no collision here, the step is simply added to the position. */
    public void m_6478_(MoverType type, Vec3 step) {
        m_6034_(position.f_82479_ + step.f_82479_, position.f_82480_ + step.f_82480_, position.f_82481_ + step.f_82481_);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) {
            this.yRot = yaw;
        }
    }

    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) {
            // This stub clamps every pitch to -90..90 and drops a non-finite one; vanilla's setter
            // stores a finite pitch unclamped.
            this.xRot = Math.max(-90f, Math.min(90f, pitch));
        }
    }

    public float m_5675_(float partialTick) {
        return partialTick == 1.0f ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
    }

    public float m_5686_(float partialTick) {
        return partialTick == 1.0f ? xRot : f_19860_ + (xRot - f_19860_) * partialTick;
    }

    public float m_6080_() {
        return yRot;
    }

    public void m_5616_(float yaw) {
    }

    /** Turns to look at a point, from the eyes or the feet. */
    public void m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? m_146892_() : position;
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -(Math.atan2(dy, flat) * 180.0 / Math.PI));
        // Unlike vanilla, which wraps both angles into -180..180, the yaw here is atan2 in degrees
        // minus 90, so a target toward -x and slightly -z gives about -179 - 90 = -269.
        m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90f);
        m_5616_(m_146908_());
        f_19860_ = m_146909_();
        f_19859_ = m_146908_();
    }

    /** Direction of the look from pitch and yaw. */
    protected final Vec3 m_20171_(float pitch, float yaw) {
        float p = pitch * ((float) Math.PI / 180f);
        float y = -yaw * ((float) Math.PI / 180f);
        double cy = Math.cos(y);
        double sy = Math.sin(y);
        double cp = Math.cos(p);
        double sp = Math.sin(p);
        // Exact Math trig is used here; vanilla uses Mth's table-based sin and cos, so results can
        // differ slightly.
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0f);
    }

    public Vec3 m_20252_(float partialTick) {
        return m_20171_(m_5686_(partialTick), m_5675_(partialTick));
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19864_ = true;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    // ---------------------------------------------------------------- distance and size

    public double m_20275_(double x, double y, double z) {
        double dx = position.f_82479_ - x;
        double dy = position.f_82480_ - y;
        double dz = position.f_82481_ - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public boolean m_19950_(Entity other, double distance) {
        return m_20280_(other) < distance * distance;
    }

    /** The size for a pose: the type's size. */
    public EntityDimensions m_6972_(Pose pose) {
        return type == null ? dimensions : type.m_20680_();
    }

    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    /** Recomputes size and eye height; Forge's EntityEvent.Size may change them. */
    public void m_6210_() {
        EntityDimensions computed = m_6972_(pose);
        net.minecraftforge.event.entity.EntityEvent.Size event =
                new net.minecraftforge.event.entity.EntityEvent.Size(this, pose, computed, m_6380_(pose, computed));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
    }

    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(position.f_82479_ - w, position.f_82480_, position.f_82481_ - w,
                position.f_82479_ + w, position.f_82480_ + m_20206_(), position.f_82481_ + w);
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    // ---------------------------------------------------------------- flags

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20067_() {
        return silent;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_142038_() {
        return glowing;
    }

    public void m_146915_(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6069_() {
        return swimming;
    }

    public void m_20282_(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** No fluids are simulated: never in water. */
    public boolean m_20069_() {
        return false;
    }

    public boolean m_5842_() {
        return false;
    }

    public boolean m_5830_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    /** Permission level check: only server players have one. */
    public boolean m_20310_(int level) {
        return false;
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void m_20254_(int seconds) {
        // Vanilla shortens the time for living entities by their fire protection; this stub always
        // uses seconds * 20, e.g. 8 seconds give 160 ticks unless more are already left.
        m_7311_(Math.max(remainingFireTicks, seconds * 20));
    }

    public void m_20095_() {
        m_7311_(0);
    }

    public boolean m_6060_() {
        return remainingFireTicks > 0;
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int air) {
        this.airSupply = air;
    }

    public int m_6062_() {
        return 300;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith() && !m_20365_(other);
    }

    protected void m_7324_(Entity entity) {
    }

    public boolean m_142391_() {
        return true;
    }

    public boolean m_6783_(double distanceSqr) {
        // This stub uses a fixed 64-block radius; vanilla scales the distance by the bounding box
        // size and the view scale.
        return distanceSqr < 64.0 * 64.0;
    }

    // ---------------------------------------------------------------- riding

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public List<Entity> m_20197_() {
        return Collections.unmodifiableList(passengers);
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public boolean m_20329_(Entity vehicle) {
        // Only self and null are refused here; vanilla also refuses the current vehicle, rides
        // that would form a loop and vehicles that cannot take the passenger.
        if (vehicle == this || vehicle == null) {
            return false;
        }
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void m_20153_() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.m_8127_();
        }
    }

    public boolean m_20365_(Entity other) {
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == other) {
                return true;
            }
        }
        for (Entity v = other.vehicle; v != null; v = v.vehicle) {
            if (v == this) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- life

    public void m_8119_() {
        m_6075_();
    }

    /** baseTick: remembers the old position and counts ticks. */
    public void m_6075_() {
        f_19854_ = f_19790_ = position.f_82479_;
        f_19855_ = f_19791_ = position.f_82480_;
        f_19856_ = f_19792_ = position.f_82481_;
        f_19859_ = yRot;
        f_19860_ = xRot;
        // Vanilla advances this tick count in the server level before ticking, not in baseTick.
        f_19797_++;
        // Fire only counts down here; vanilla's baseTick also burns a non-immune entity every 20
        // ticks and checks water, lava and portals.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    /** Removes the entity from its level for the reason given. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        this.removalReason = reason;
        // This stub dismounts for every reason; vanilla leaves the vehicle only for reasons that
        // destroy the entity.
        m_8127_();
        m_20153_();
        if (level != null) {
            level.standInRemoveEntity(this);
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** kill: the /kill path. */
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    /** Damage does nothing to a plain entity. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6673_(DamageSource source) {
        // Vanilla also lets a creative player's damage through invulnerability; this stub only
        // checks the bypass tag.
        return m_213877_() || invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }

    public void m_6123_(Player player) {
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    /** Plays a block's step sound ({@code <ns>:block.<block>.step}) at the position (the mixin invoker's target). */
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Here the sound id is built from the block id, with a fixed volume of 0.15 and pitch of
        // 1; vanilla takes the step sound, volume and pitch from the block's sound type.
        ResourceLocation block = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (level != null && !silent && block != null) {
            ResourceLocation id = new ResourceLocation(block.m_135827_(), "block." + block.m_135815_() + ".step");
            level.m_5594_(null, pos, net.minecraft.sounds.SoundEvent.m_262824_(id), SoundSource.NEUTRAL, 0.15f, 1.0f);
        }
    }

    // ---------------------------------------------------------------- saving

    /** Writes the entity's state (without its type id). */
    public CompoundTag m_20240_(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(position.f_82479_));
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(position.f_82480_));
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(position.f_82481_));
        tag.m_128365_("Pos", pos);
        // Vanilla saves the angles as a two-float Rotation list and also writes Motion,
        // FallDistance and OnGround, so this tag layout differs.
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", f_19820_);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("Glowing", glowing);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        if (customName != null) {
            tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        }
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                list.add(net.minecraft.nbt.StringTag.m_129297_(t));
            }
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    /** Writes the state with the type id, or false when the type has no id. */
    public boolean m_20086_(CompoundTag tag) {
        ResourceLocation key = EntityType.m_20613_(type);
        if (key == null || m_213877_()) {
            return false;
        }
        tag.m_128359_("id", key.toString());
        m_20240_(tag);
        return true;
    }

    /** Reads what m_20240_ wrote. */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            ListTag pos = tag.m_128437_("Pos", 6);
            if (pos.size() == 3) {
                m_6027_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
            }
        }
        if (tag.m_128441_("Yaw")) {
            m_146922_(tag.m_128457_("Yaw"));
            m_146926_(tag.m_128457_("Pitch"));
        }
        if (tag.m_128403_("UUID")) {
            f_19820_ = tag.m_128342_("UUID");
        }
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        silent = tag.m_128471_("Silent");
        glowing = tag.m_128471_("Glowing");
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) {
            airSupply = tag.m_128451_("Air");
        }
        if (tag.m_128441_("CustomName")) {
            customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        }
        if (tag.m_128441_("Tags")) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) {
                tags.add(list.m_128778_(i));
            }
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    @Override
    public String toString() {
        ResourceLocation key = EntityType.m_20613_(type);
        return getClass().getSimpleName() + "[" + (key == null ? "?" : key) + " #" + id + " '" + m_7755_().getString()
                + "' " + String.format(java.util.Locale.ROOT, "%.1f, %.1f, %.1f", m_20185_(), m_20186_(), m_20189_()) + "]";
    }
}
