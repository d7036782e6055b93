// Stand-in for Minecraft 1.20.1's NbtIo (not available here): only the members this mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT files: written gzip-compressed; read gzip-compressed or plain. */
public class NbtIo {
    private NbtIo() {}

    /** Reads the compound stored in the file; null when the file does not exist. */
    public static CompoundTag m_128937_(File file) throws IOException {
        // A missing file gives null, and a file that does not start with the gzip header bytes is
        // read as plain NBT; Minecraft's compressed-file reader throws when the file is missing
        // and reads gzip data only.
        if (!file.exists()) return null;
        try (InputStream raw = new BufferedInputStream(new FileInputStream(file))) {
            raw.mark(2);
            int b1 = raw.read(), b2 = raw.read();
            raw.reset();
            InputStream in = b1 == 0x1f && b2 == 0x8b ? new GZIPInputStream(raw) : raw;
            return m_128928_(new DataInputStream(in));
        }
    }

    /** Writes the compound to the file (gzip). */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            m_128941_(tag, out);
        }
    }

    /** Reads a named root compound from a stream. */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("root tag must be a compound, got type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(in, type, 0);
    }

    /** Writes a root compound (empty name) to a stream. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        // Nesting deeper than 512 throws an IOException here, while Minecraft throws a
        // RuntimeException at this depth.
        if (depth > 512) throw new IOException("NBT too deep");
        switch (type) {
            case Tag.TAG_BYTE: return NumericTag.ofByte(in.readByte());
            case Tag.TAG_SHORT: return NumericTag.ofShort(in.readShort());
            case Tag.TAG_INT: return NumericTag.ofInt(in.readInt());
            case Tag.TAG_LONG: return NumericTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT: return NumericTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE: return NumericTag.ofDouble(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] v = new byte[in.readInt()];
                in.readFully(v);
                return new ArrayTag(v);
            }
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elem, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String name = in.readUTF();
                    c.m_128365_(name, readPayload(in, t, depth + 1));
                }
                return c;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] v = new int[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return new ArrayTag(v);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] v = new long[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readLong();
                return new ArrayTag(v);
            }
            default: throw new IOException("unknown NBT tag type " + type);
        }
    }

    static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof NumericTag n) {
            switch (n.m_7060_()) {
                case Tag.TAG_BYTE -> out.writeByte(n.number().byteValue());
                case Tag.TAG_SHORT -> out.writeShort(n.number().shortValue());
                case Tag.TAG_INT -> out.writeInt(n.number().intValue());
                case Tag.TAG_LONG -> out.writeLong(n.number().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(n.number().floatValue());
                default -> out.writeDouble(n.number().doubleValue());
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.m_7916_());
        } else if (tag instanceof ArrayTag a) {
            Object arr = a.array();
            if (arr instanceof byte[] v) { out.writeInt(v.length); out.write(v); }
            else if (arr instanceof int[] v) { out.writeInt(v.length); for (int x : v) out.writeInt(x); }
            else { long[] v = (long[]) arr; out.writeInt(v.length); for (long x : v) out.writeLong(x); }
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.isEmpty() ? Tag.TAG_END : l.m_7264_());
            out.writeInt(l.size());
            for (Tag t : l) writePayload(t, out);
        } else if (tag instanceof CompoundTag c) {
            for (String key : c.m_128431_()) {
                Tag t = c.m_128423_(key);
                out.writeByte(t.m_7060_());
                out.writeUTF(key);
                writePayload(t, out);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("cannot write tag " + tag);
        }
    }
}
