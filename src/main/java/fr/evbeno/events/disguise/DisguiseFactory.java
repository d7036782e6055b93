package fr.evbeno.events.disguise;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds {@link Disguise}s from live entities and block states.
 */
public final class DisguiseFactory {

    /**
     * Tags removed from a copied entity: its identity, position, motion, links and
     * transient state.
     */
    private static final String[] DROPPED_KEYS = {
            "UUID", "Pos", "Motion", "Rotation",
            "FallDistance", "Fire", "Air", "OnGround", "PortalCooldown",
            "Passengers", "Leash", "Brain",
            "HurtTime", "HurtByTimestamp", "DeathTime",
            "ActiveEffects", "active_effects", "CustomNameVisible"};

    private DisguiseFactory() {}

    /**
     * Whether a block state renders as a model and is not air.
     */
    public static boolean isDrawable(BlockState state) {
        // Both must hold; a state failing either is refused by /disguise block.
        return state.m_60799_() == RenderShape.MODEL && !state.m_60795_();
    }

    /**
     * An entity disguise copied from an entity: its type, its saved nbt without
     * {@link #DROPPED_KEYS}, and its captured entity data.
     */
    public static Disguise copyOf(Entity source, boolean matchHitbox, boolean sounds, boolean animate, boolean solid) {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(source.m_6095_());
        CompoundTag nbt = source.m_20240_(new CompoundTag());

        // Both spellings of the effects tag are listed so either form is dropped.
        for (String key : DROPPED_KEYS) {
            nbt.m_128473_(key);
        }

        // Captured entity data keeps live state alongside the trimmed nbt.
        return new Disguise(DisguiseKind.ENTITY, id, nbt, EntityDataSnapshot.capture(source), matchHitbox, sounds, animate, solid);
    }

    /** A block disguise, its state stored in the nbt. */
    public static Disguise ofBlock(BlockState state, boolean matchHitbox, boolean sounds, boolean animate, boolean solid) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());

        CompoundTag nbt = new CompoundTag();
        // Readers find the state under BLOCK_STATE_KEY, the only entry in this tag.
        nbt.m_128365_(Disguise.BLOCK_STATE_KEY, NbtUtils.m_129202_(state));

        // Block disguises never carry entity data.
        return new Disguise(DisguiseKind.BLOCK, id, nbt, EntityDataSnapshot.NONE, matchHitbox, sounds, animate, solid);
    }
}
