// Stand-in for Minecraft 1.20.1's ServerLevel (not available here): only the members this mod calls.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * A server level: a {@link Level} with its server, saved data, forced chunks, spawn point and
 * seed. Sounds are printed for the players who hear them.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<Long> forcedChunks = new HashSet<>();
    private BlockPos spawn = new BlockPos(0, 64, 0);
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, RandomSource.m_216335_(seed ^ dimension.m_135782_().hashCode()));
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(this::dataFolder);
    }

    private File dataFolder() {
        java.nio.file.Path root = server.m_129843_(LevelResource.f_78182_);
        if (m_46472_() == Level.f_46428_) return root.resolve("data").toFile();
        var id = m_46472_().m_135782_();
        return root.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).resolve("data").toFile();
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public long m_7328_() {
        return seed;
    }

    public BlockPos m_220360_() {
        return spawn;
    }

    public float m_220361_() {
        return spawnAngle;
    }

    public void m_8733_(BlockPos pos, float angle) {
        this.spawn = pos.m_7949_();
        this.spawnAngle = angle;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** One tick: game and day time advance, then every entity ticks, then players start tracking what came in view. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        standInTickTime();
        for (Entity e : standInEntities()) {
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        }
        chunkSource.f_8325_.standInTrack();
    }

    // ---------------------------------------------------------------- entities

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : standInEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        return standInEntity(id);
    }

    /** The entities of exactly this type that pass {@code filter}. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> m_143280_(net.minecraft.world.entity.EntityType<T> type,
            java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : standInEntities()) {
            if (e.m_6095_() == type && (filter == null || filter.test((T) e))) out.add((T) e);
        }
        return out;
    }

    public Iterable<Entity> m_8583_() {
        return standInEntities();
    }

    /** Adds the entity and its passengers; false when one of them is already here. */
    public boolean m_8860_(Entity entity) {
        if (m_8791_(entity.m_20148_()) != null) return false;
        m_7967_(entity);
        for (Entity passenger : entity.m_20197_()) m_8860_(passenger);
        return true;
    }

    /** A player joins this level. */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    /** A player leaves this level at once. */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        standInRemoveEntity(player);
    }

    public boolean m_8847_(Entity entity) {
        return m_7967_(entity);
    }

    // ---------------------------------------------------------------- chunks

    /** Forces the chunk loaded (or not); true when that changed. */
    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public Set<Long> standInForcedChunks() {
        return Set.copyOf(forcedChunks);
    }

    /** Entities tick everywhere in an in-memory level inside the build height. */
    public boolean m_143340_(BlockPos pos) {
        return !m_151570_(pos);
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46791_(), m_46468_(), 0L, 0.5f);
    }

    // ---------------------------------------------------------------- effects

    /** Prints {@code sound: <id>} for each player in hearing range (16 blocks per unit of volume). */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (ServerPlayer p : m_6907_()) {
            if (p == except || p.m_20275_(x, y, z) > range * range) continue;
            p.standInOutput("sound: " + sound.m_11660_());
        }
    }

    /** Sends the particles to each player close enough to see them; answers how many were sent them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : m_6907_()) if (m_8624_(p, particle, false, x, y, z, count, dx, dy, dz, speed)) seen++;
        return seen;
    }

    /** Particles for one player, sent when he is close enough (or {@code force} up to 512 blocks): true when sent. */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this) return false;
        double range = force ? 512 : 32;
        if (player.m_20275_(x, y, z) >= range * range) return false;
        player.f_8906_.m_9829_(new ClientboundLevelParticlesPacket(particle, force, x, y, z, (float) dx, (float) dy,
                (float) dz, (float) speed, count));
        return true;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
