// Stand-in for Minecraft 1.20.1's ServerPlayer (not available here): only the members this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A player on the server. What he is sent goes to stdout, one line each, as
 * {@code [Name] kind: text} (see {@link #standInOutput}).
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private PlayerAdvancements advancements;
    private int permissionLevel;
    private Entity camera;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    /** Stand-in internal: prints one line of what this player is sent, prefixed with his name. */
    public void standInOutput(String line) {
        System.out.println("[" + m_36316_().getName() + "] " + line);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    // ---------------------------------------------------------------- messages and sounds

    @Override
    public void m_213846_(Component message) {
        standInOutput("chat: " + message.getString());
    }

    /** A system message, on the action bar when {@code overlay} is true. */
    public void m_240418_(Component message, boolean overlay) {
        standInOutput((overlay ? "actionbar: " : "chat: ") + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_240418_(message, actionBar);
    }

    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        standInOutput("sound: " + sound.m_11660_());
    }

    // ---------------------------------------------------------------- permissions and game mode

    /** Stand-in internal: the permission level (0-4) this player's commands run with. */
    public int standInPermissionLevel() {
        return permissionLevel;
    }

    public void standInSetPermissionLevel(int level) {
        this.permissionLevel = Math.max(0, Math.min(4, level));
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** Sets the game mode; false when it was already that mode. */
    public boolean m_143403_(GameType mode) {
        if (!f_8941_.m_143473_(mode)) {
            return false;
        }
        if (mode == GameType.SPECTATOR) {
            m_8127_();
        }
        return true;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || (m_7500_() || m_5833_()) && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
    }

    /** His game mode is part of his saved data. */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().m_46392_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) {
            m_143403_(GameType.m_46393_(tag.m_128451_("playerGameType")));
        }
    }

    // ---------------------------------------------------------------- death

    /**
     * A player's death: the message, then an immediate respawn in place with full health (there is
     * no death screen here). Posts LivingDeathEvent, then PlayerRespawnEvent.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (f_20890_) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        f_20890_ = true;
        Entity killer = source.m_7639_();
        m_213846_(Component.m_237113_(m_36316_().getName() + " died ("
                + source.m_19385_() + (killer != null ? ", " + killer.m_7755_().getString() : "") + ")"));
        standInRespawn();
    }

    /** Stand-in internal: back to life where he stands, full health, no effects, not burning. */
    public void standInRespawn() {
        f_20890_ = false;
        m_21219_();
        m_20095_();
        f_19789_ = 0f;
        m_21153_(m_21233_());
        m_36324_().m_38705_(20);
        m_6915_();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }

    /**
     * Ticks like any entity, stands on the ground when a block is right under his feet (as his
     * client would report), touches the entities next to him, then closes an open menu that is no
     * longer valid.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        AABB box = m_20191_();
        m_6853_(m_9236_() != null && !m_9236_().m_45756_(this,
                new AABB(box.f_82288_, box.f_82289_ - 0.05, box.f_82290_, box.f_82291_, box.f_82289_, box.f_82293_)));
        if (m_9236_() != null && m_6084_() && !m_5833_()) {
            for (Entity near : m_9236_().m_45933_(this, box.m_82377_(1.0, 0.5, 1.0))) {
                if (!near.m_213877_()) near.m_6123_(this);
            }
        }
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            m_6915_();
        }
    }

    // ---------------------------------------------------------------- menus

    /** Opens a menu: printed as {@code menu: <title>}. */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (f_36096_ != f_36095_) {
            m_6915_();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        standInOutput("menu: " + provider.m_5446_().getString());
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    // ---------------------------------------------------------------- teleport, camera, respawn

    /** Teleports to a position in a level (moving him to that level when it differs). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        m_8127_();
        Level old = m_9236_();
        if (old != level) {
            if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, level.m_46472_()))) {
                return;
            }
            if (old != null) {
                old.standInRemoveEntity(this);
            }
            m_7678_(x, y, z, yaw, pitch);
            level.m_7967_(this);
            if (old != null) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, old.m_46472_(), level.m_46472_()));
            }
        }
        m_7678_(x, y, z, yaw, pitch);
        f_20885_ = yaw;
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        m_8127_();
        super.m_6021_(x, y, z);
    }

    public Entity m_8954_() {
        return camera == null ? this : camera;
    }

    public void m_9213_(Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public boolean m_8964_() {
        return respawnForced;
    }

    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) {
        this.respawnDimension = pos == null ? Level.f_46428_ : dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    // ---------------------------------------------------------------- stats and advancements

    public ServerStatsCounter m_8951_() {
        return stats;
    }

    @Override
    public void m_36145_(Stat<?> stat, int amount) {
        stats.m_13023_(this, stat, amount);
    }

    public PlayerAdvancements m_8960_() {
        if (advancements == null) {
            advancements = new PlayerAdvancements(this);
        }
        return advancements;
    }
}
