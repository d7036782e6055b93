package fr.evbeno.events.disguise;

import fr.evbeno.events.EvbenoEvents;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

/**
 * The synced look of an entity, encoded as its data values followed by an end marker, and read
 * back into another entity.
 *
 * <p>When encoding or decoding fails, nothing is copied and a warning is logged.
 */
public final class EntityDataSnapshot {

    /** The index that ends the encoded values. */
    private static final int END = 255;

    /** The look of an entity without any value. */
    public static final byte[] NONE = new byte[0];

    private EntityDataSnapshot() {
    }

    /** The encoded values of {@code source}, ready to be read back — empty when it has none. */
    public static byte[] capture(Entity source) {
        // With no values the snapshot is NONE, which apply ignores, so the target is left
        // untouched.
        List<SynchedEntityData.DataValue<?>> values = source.m_20088_().m_252804_();
        if (values == null || values.isEmpty()) return NONE;

        var buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            for (var value : values) value.m_252897_(buf);
            // The reader stops at the first index equal to 255.
            buf.writeByte(END);

            // The bytes are copied out before the finally block releases the buffer.
            var copy = new byte[buf.readableBytes()];
            buf.readBytes(copy);
            return copy;
        } catch (RuntimeException error) {
            EvbenoEvents.LOGGER.warn("[EvbenoEvents] Cannot capture the look of {}: {}",
                    source.m_6095_(), error.toString());
            return NONE;
        } finally {
            // The buffer is reference-counted, so it is released on every path, including a failed
            // encode.
            buf.release();
        }
    }

    /** Pushes {@code snapshot} into the synced values of {@code target}. */
    public static void apply(Entity target, byte[] snapshot) {
        // An empty snapshot, NONE included, changes nothing.
        if (snapshot.length == 0) return;

        var buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(snapshot));
        try {
            List<SynchedEntityData.DataValue<?>> values = new ArrayList<>();
            int id;
            while ((id = buf.readUnsignedByte()) != END)
                values.add(SynchedEntityData.DataValue.m_252860_(buf, id));
            // Values are pushed only after the whole snapshot decodes, so a failure partway copies
            // none of them.
            target.m_20088_().m_135356_(values);
        } catch (RuntimeException error) {
            EvbenoEvents.LOGGER.warn("[EvbenoEvents] Cannot apply the copied look to {}: {}",
                    target.m_6095_(), error.toString());
        } finally {
            buf.release();
        }
    }
}
