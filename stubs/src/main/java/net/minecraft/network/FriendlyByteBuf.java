// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (not available here): only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A netty buffer (all ByteBuf calls go to the wrapped one) with Minecraft's value codecs: var ints,
 * UTF-8 strings with a var-int length, UUIDs, enums by ordinal, NBT, components (as JSON), ids.
 */
public class FriendlyByteBuf extends DelegatingByteBuf {
    private static final int MAX_STRING = 32767;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    /** Writes an int in 7-bit groups, low first, high bit = more. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** Reads a var int. */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Writes a string of at most 32767 chars. */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, MAX_STRING); }

    /** Writes a string of at most maxLength chars: var-int byte count, then UTF-8. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** Reads a string of at most 32767 chars. */
    public String m_130277_() { return m_130136_(MAX_STRING); }

    /** Reads a string of at most maxLength chars; longer is an error. */
    public String m_130136_(int maxLength) {
        int byteCount = m_130242_();
        if (byteCount < 0 || byteCount > maxLength * 3)
            throw new IllegalStateException("String byte length " + byteCount + " is over the limit for " + maxLength + " chars");
        if (byteCount > readableBytes())
            throw new IllegalStateException("String byte length " + byteCount + " is more than the " + readableBytes() + " readable bytes");
        byte[] bytes = new byte[byteCount];
        readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    /** Writes an enum constant by its ordinal. */
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    /** Reads an enum constant by its ordinal. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] values = type.getEnumConstants();
        if (ordinal < 0 || ordinal >= values.length) throw new IllegalStateException("Bad " + type.getSimpleName() + " ordinal " + ordinal);
        return values[ordinal];
    }

    /** Writes a byte array with its var-int length. */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** Reads a byte array written by m_130087_ (at most the readable bytes). */
    public byte[] m_130052_() {
        int n = m_130242_();
        if (n < 0 || n > readableBytes()) throw new IllegalStateException("Byte array of " + n + " bytes is more than the readable " + readableBytes());
        byte[] bytes = new byte[n];
        readBytes(bytes);
        return bytes;
    }

    /** Writes a compound (null allowed) as binary NBT. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write NBT", e);
        }
        return this;
    }

    /** Reads a compound, or null when a null one was written. */
    public CompoundTag m_130260_() {
        int start = readerIndex();
        if (readByte() == 0) return null;
        readerIndex(start);
        try {
            return NbtIo.m_128928_(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read NBT", e);
        }
    }

    /** Writes a component as its JSON text. */
    public FriendlyByteBuf m_130083_(Component c) { return m_130072_(Component.Serializer.m_130703_(c), 262144); }

    public Component m_130238_() { return Component.Serializer.m_130701_(m_130136_(262144)); }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(MAX_STRING)); }
}
