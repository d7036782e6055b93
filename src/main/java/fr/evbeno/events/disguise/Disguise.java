package fr.evbeno.events.disguise;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's disguise: an entity or a block, with the options it was worn with.
 *
 * @param kind whether this is an entity or a block disguise
 * @param id the entity type id, or the block id
 * @param nbt the entity's tag, or the block state under {@link #BLOCK_STATE_KEY}; never null, may be empty
 * @param data captured entity data, {@link EntityDataSnapshot#NONE} when there is none
 * @param matchHitbox whether the player's hitbox follows the disguise
 * @param sounds whether the disguise plays its own sounds
 * @param animate whether the disguise is animated
 * @param solid whether the disguise is solid
 */
public record Disguise(DisguiseKind kind, ResourceLocation id, CompoundTag nbt, byte[] data,
                       boolean matchHitbox, boolean sounds, boolean animate, boolean solid) {

    /** The tag carrying the block state inside a block disguise. */
    public static final String BLOCK_STATE_KEY = "BlockState";

    /**
     * A null nbt or data never reaches the record, so key(), write() and the readers need no null
     * checks.
     */
    public Disguise {
        // Missing nbt and data fall back to empty values.
        nbt = nbt == null ? new CompoundTag() : nbt;
        data = data == null ? EntityDataSnapshot.NONE : data;
    }

    /**
     * A cache identity: kind, id, nbt and the hash of the data.
     */
    public String key() {
        // Record equality compares the data array by reference, so this string is the
        // content-based identity. The data counts only by its hash, so two snapshots with equal
        // hashes share a key.
        return kind.name() + '|' + id + '|' + nbt + '|' + Arrays.hashCode(data);
    }

    /** Human form, for a chat line. */
    public String describe() {
        return kind.name().toLowerCase(Locale.ROOT) + ':' + id;
    }

    /** Writes a record as it travels: kind, id, nbt, data, flags. */
    public static void write(FriendlyByteBuf buf, Disguise disguise) {
        // Field order here is the wire format and must match read() exactly: kind, id, nbt, data,
        // then the four flags.
        buf.m_130068_(disguise.kind());
        buf.m_130085_(disguise.id());
        buf.m_130079_(disguise.nbt());
        buf.m_130087_(disguise.data());
        buf.writeBoolean(disguise.matchHitbox());
        buf.writeBoolean(disguise.sounds());
        buf.writeBoolean(disguise.animate());
        buf.writeBoolean(disguise.solid());
    }

    /** Reads what {@link #write} wrote. */
    public static Disguise read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads happen in the order write() used.
        // The constructor still replaces a null nbt or data.
        return new Disguise(buf.m_130066_(DisguiseKind.class), buf.m_130281_(),
                buf.m_130260_(), buf.m_130052_(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }
}
