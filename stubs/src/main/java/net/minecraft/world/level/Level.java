// Stand-in for Minecraft 1.20.1's Level (not available here): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * A level in memory: blocks by position (unset = air), block entities, entities by id and UUID,
 * its dimension key, a random source, game time and day time. No world generation.
 */
public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    private static final int MIN_Y = -64, HEIGHT = 384;

    public final boolean f_46443_;
    public final RandomSource f_46441_;

    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> nonAirPerSection = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    protected Difficulty difficulty = Difficulty.NORMAL;
    protected float rainLevel;

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this(dimension, clientSide, RandomSource.m_216327_());
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RandomSource random) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = random;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** The server, or null on the client. */
    public MinecraftServer m_7654_() {
        return null;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    // ---------------------------------------------------------------- time, difficulty, bounds

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void m_8615_(long time) {
        this.dayTime = time;
    }

    /** Stand-in: advances game and day time by one tick. */
    public void standInTickTime() {
        gameTime++;
        dayTime++;
    }

    /** The sun's position in the day cycle, 0..1 (0.25 at noon... as the day time goes). */
    public float m_46942_(float partialTick) {
        double d = ((dayTime % 24000L) + partialTick) / 24000.0 - 0.25;
        d -= Math.floor(d);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) ((d * 2.0 + e) / 3.0);
    }

    /** Rain strength, 0..1 (no weather here unless set). */
    public float m_46722_(float partialTick) {
        return rainLevel;
    }

    public void m_46734_(float level) {
        this.rainLevel = level;
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    public void standInSetDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public int m_141937_() {
        return MIN_Y;
    }

    public int m_151558_() {
        return MIN_Y + HEIGHT;
    }

    public int m_151564_(int y) {
        return (y >> 4) - (MIN_Y >> 4);
    }

    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    // ---------------------------------------------------------------- blocks

    private static long sectionKey(int sx, int sy, int sz) {
        return BlockPos.m_121882_(sx, sy, sz);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos.m_121878_());
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    /**
     * Sets the block; returns false when outside the build height or unchanged. A block entity
     * is made for an EntityBlock and dropped when the block changes to another block.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        long key = pos.m_121878_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key);
        else blocks.put(key, state);
        long sk = sectionKey(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
        int delta = (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        if (delta != 0) nonAirPerSection.merge(sk, delta, Integer::sum);
        BlockEntity be = blockEntities.get(key);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity made = eb.m_142194_(pos.m_7949_(), state);
                if (made != null) {
                    made.m_142339_(this);
                    blockEntities.put(key, made);
                }
            }
        } else if (be != null) {
            be.m_155250_(state);
        }
        return true;
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return m_7731_(pos, state, flags);
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** Removes the block (leaves air). */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** Breaks the block (no drops here); false when it was already air. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7471_(pos, false);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_121878_());
    }

    /** Tells clients a block changed: nothing to send here. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The y just above the highest block counted by {@code type} in the column, or the bottom. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState s = blocks.get(BlockPos.m_121882_(x, y, z));
            if (s != null && type.counts(s)) return y + 1;
        }
        return m_141937_();
    }

    /** Every chunk of an in-memory level is there. */
    public boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return new LevelChunk(this, chunkX, chunkZ);
    }

    /** Stand-in: how many non-air blocks the section at these section coordinates holds. */
    public int standInNonAirInSection(int sx, int sy, int sz) {
        return nonAirPerSection.getOrDefault(sectionKey(sx, sy, sz), 0);
    }

    public boolean m_46749_(BlockPos pos) {
        return !m_151570_(pos);
    }

    // ---------------------------------------------------------------- entities

    /**
     * Adds the entity and sets its level; false when it is already here or removed, or when a
     * listener cancels Forge's EntityJoinLevelEvent.
     */
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_() || entitiesByUuid.containsKey(entity.m_20148_())) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) return false;
        entity.standInSetLevel(this);
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /** Stand-in: takes a (removed or moved) entity out of this level's lists. */
    public void standInRemoveEntity(Entity entity) {
        if (entitiesById.get(entity.m_19879_()) == entity) entitiesById.remove(entity.m_19879_());
        if (entitiesByUuid.get(entity.m_20148_()) == entity) entitiesByUuid.remove(entity.m_20148_());
    }

    /** Every entity of this level (a copy). */
    public List<Entity> standInEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }

    public Entity m_6815_(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    /** The entity with this UUID in this level, or null. */
    public Entity standInEntity(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : standInEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** Entities other than {@code except} whose box meets {@code box} and that pass {@code filter}. */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : standInEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : standInEntities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter == null || filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    /** The nearest player within {@code distance} (any distance when negative) passing {@code filter}. */
    public Player m_5788_(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public Player m_45930_(Entity entity, double distance) {
        return m_5788_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), distance, p -> !p.m_5833_());
    }

    public Player m_45924_(double x, double y, double z, double distance, boolean creativeToo) {
        return m_5788_(x, y, z, distance, p -> !p.m_5833_());
    }

    /** Whether no block collides with {@code box}. */
    public boolean m_45756_(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.ceil(box.f_82291_) - 1;
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.f_82292_) - 1;
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.ceil(box.f_82293_) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState s = blocks.get(pos.m_121878_());
                    if (s == null) continue;
                    for (AABB b : s.m_60812_(this, pos).boxes()) {
                        if (b.m_82386_(x, y, z).m_82381_(box)) return false;
                    }
                }
        return true;
    }

    public boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    // ---------------------------------------------------------------- effects

    /** Adds a particle for the client to draw: nothing is drawn here. */
    public void m_7106_(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
            double dx, double dy, double dz) {
    }

    /** Plays a sound on this side only (the client prints what it plays): nothing here. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    /** Plays a sound at a block for the players near it (other than {@code except}). */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Makes an explosion; blocks are broken unless {@code interaction} is NONE. */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        explosion.m_46061_();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return m_254849_(source, x, y, z, radius, interaction);
    }
}
