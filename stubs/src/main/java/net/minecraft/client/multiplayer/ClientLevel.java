// Stand-in for Minecraft 1.20.1's ClientLevel (not available here): only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The level as the client sees it. The server runs in the same JVM, so it shows the server level
 * it mirrors (what the server would send): that level's blocks, entities, players, time and
 * weather, plus the entities added to this level itself (client-only ones).
 */
public class ClientLevel extends Level {

    private final Level shown;

    public ClientLevel(ResourceKey<Level> dimension, Level shown) {
        super(dimension, true);
        this.shown = shown;
    }

    /** The server level this one shows (null: none, only its own content). */
    public Level shown() {
        return shown;
    }

    /** entitiesForRendering: the shown level's entities, then this level's own. */
    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>();
        if (shown != null) out.addAll(shown.standInEntities());
        out.addAll(standInEntities());
        return out;
    }

    @Override
    public Entity m_6815_(int id) {
        Entity own = super.m_6815_(id);
        return own != null || shown == null ? own : shown.m_6815_(id);
    }

    /** players: the shown level's, with the client's own player in place of the server's copy of him. */
    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        Minecraft minecraft = Minecraft.m_91087_();
        Player local = minecraft != null && minecraft.f_91073_ == this ? minecraft.f_91074_ : null;
        if (shown != null) {
            for (Player p : shown.m_6907_()) out.add(local != null && p.m_20148_().equals(local.m_20148_()) ? local : p);
        }
        out.addAll(super.m_6907_());
        return out;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return shown != null ? shown.m_8055_(pos) : super.m_8055_(pos);
    }

    @Override
    public long m_46467_() {
        return shown != null ? shown.m_46467_() : super.m_46467_();
    }

    @Override
    public long m_46468_() {
        return shown != null ? shown.m_46468_() : super.m_46468_();
    }

    @Override
    public float m_46942_(float partialTick) {
        return shown != null ? shown.m_46942_(partialTick) : super.m_46942_(partialTick);
    }

    @Override
    public float m_46722_(float partialTick) {
        return shown != null ? shown.m_46722_(partialTick) : super.m_46722_(partialTick);
    }

    /** getSkyColor: a clear blue sky, darkened as the sun goes down. */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        float light = standInDaylight(partialTick);
        return new Vec3(0.47 * light, 0.65 * light, light);
    }

    /** Daylight: 1 by day, down to 0 at night, from the sun's angle. */
    public float standInDaylight(float partialTick) {
        return (float) Math.max(0.0, Math.min(1.0, Math.cos(m_46942_(partialTick) * Math.PI * 2.0) * 2.0 + 0.5));
    }

    /** getStarBrightness: 0 by day, up to 0.5 at midnight. */
    public float m_104811_(float partialTick) {
        double sun = Math.cos(m_46942_(partialTick) * Math.PI * 2.0);
        float night = (float) Math.max(0.0, Math.min(1.0, 0.75 - sun * 2.0));
        return night * night * 0.5F;
    }

    /** playLocalSound: the client plays it. */
    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z, false));
        }
    }

    /** playSound: on the client, only the local player's own sounds are played here. */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && except != null && except == minecraft.f_91074_) {
            m_7785_(x, y, z, sound, source, volume, pitch, false);
        }
    }

    /** addParticle: made by the particle engine's provider for that type. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91073_ == this) {
            minecraft.f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
        }
    }
}
