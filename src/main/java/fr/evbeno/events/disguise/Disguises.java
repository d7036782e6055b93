package fr.evbeno.events.disguise;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the disguise a player is carrying, from either side: the server asks
 * {@link DisguiseManager}, the client the table bound through {@link #bindClientTable}.
 */
public final class Disguises {

    /**
     * Every block disguise gets one 1 by 1 box and one eye height, whatever the block.
     */
    private static final EntityDimensions BLOCK_DIMENSIONS = EntityDimensions.m_20398_(1f, 1f);

    private static final float BLOCK_EYE_HEIGHT = 0.85f;

    /**
     * This applies only when no cosmetic entity can be made. It takes a share of the shape's
     * f_20378_, so 2.0 gives an eye height of 1.7.
     */
    private static final float DEFAULT_EYE_RATIO = 0.85f;

    /** The client-side lookup; answers nothing until the client binds its own. */
    private static Function<UUID, Disguise> clientTable = player -> null;

    private Disguises() {
    }

    public static void bindClientTable(Function<UUID, Disguise> table) {
        clientTable = table;
    }

    /** The disguise kept for {@code entity}, or {@code null} when it is no player or goes as itself. */
    public static @Nullable Disguise of(Entity entity) {
        if (entity instanceof Player player && entity.m_9236_() != null) {
            // When f_46443_ is true the bound client table answers, otherwise DisguiseManager.
            return entity.m_9236_().f_46443_ ? clientTable.apply(player.m_20148_())
                    : DisguiseManager.get(player.m_20148_());
        }
        return null;
    }

    /** The EntityType a disguise copies — empty when it is no entity disguise or the id names none. */
    public static Optional<EntityType<?>> entityType(Disguise disguise) {
        if (disguise.kind() != DisguiseKind.ENTITY) return Optional.empty();
        return BuiltInRegistries.f_256780_.m_6612_(disguise.id());
    }

    /**
     * The state a block disguise copies: the stored {@code BlockState} tag if there is one, else the
     * default state of the block named by the id, else {@code null}.
     */
    public static @Nullable BlockState blockState(Disguise disguise) {
        if (disguise.kind() != DisguiseKind.BLOCK) return null;
        var stateTag = disguise.nbt().m_128469_("BlockState");
        // A non-empty stored tag wins over the id. An empty or absent tag falls through to the
        // block's default state.
        if (!stateTag.m_128456_()) return NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), stateTag);
        return BuiltInRegistries.f_256975_.m_6612_(disguise.id())
                .map(Block::m_49966_).orElse(null);
    }

    /**
     * The box a disguise gives: a fixed box for a block, else the shared entity's own, else the
     * type's default, or null when the id names no entity type.
     */
    public static @Nullable EntityDimensions shape(Disguise disguise, @Nullable Level level) {
        if (disguise.kind() == DisguiseKind.BLOCK) return BLOCK_DIMENSIONS;
        // The cosmetic entity already carries the disguise's data, so its size is the most exact one.
        if (level != null) {
            var clone = DisguiseEntities.shared(level, disguise);
            if (clone != null) return clone.m_6972_(Pose.STANDING);
        }
        // For a baby, the type's default box is scaled by 0.5 in each dimension, so 0.6 by 1.8
        // becomes 0.3 by 0.9.
        return entityType(disguise).map(type -> isBaby(disguise.nbt()) ? type.m_20680_().m_20388_(0.5f) : type.m_20680_()).orElse(null);
    }

    /** The eye height the disguise gives — or {@code null} as for {@link #shape}. */
    public static @Nullable Float eyeHeight(Disguise disguise, @Nullable Level level) {
        if (disguise.kind() == DisguiseKind.BLOCK) return BLOCK_EYE_HEIGHT;
        if (level != null) {
            var clone = DisguiseEntities.shared(level, disguise);
            if (clone != null) return clone.m_20236_(Pose.STANDING);
        }
        // The null level skips the shared entity, which the check above has already failed to
        // find.
        var dims = shape(disguise, null);
        return dims == null ? null : dims.f_20378_ * DEFAULT_EYE_RATIO;
    }

    /**
     * Whether {@code player} has room for the shape the disguise gives them: always when it is no
     * larger than their current box, else when the new box collides with nothing.
     */
    public static boolean fits(ServerPlayer player, Disguise disguise) {
        var dims = shape(disguise, player.m_9236_());
        // An unknown shape never blocks the disguise.
        if (dims == null) return true;
        if (dims.f_20377_ <= player.m_20205_() && dims.f_20378_ <= player.m_20206_()) return true;
        return player.m_9236_().m_45756_(player, dims.m_20393_(player.m_20182_()));
    }

    /** <em>IsBaby</em> set, or a negative numeric <em>Age</em>. */
    private static boolean isBaby(CompoundTag nbt) {
        // Tag type 99 accepts an Age of any numeric type. The && binds before the ||.
        return nbt.m_128471_("IsBaby") || nbt.m_128425_("Age", 99) && nbt.m_128451_("Age") < 0;
    }
}
