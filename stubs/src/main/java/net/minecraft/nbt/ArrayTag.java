// Stand-in for Minecraft 1.20.1's array NBT tags (not available here): one class for byte/int/long arrays.
package net.minecraft.nbt;

import java.util.Arrays;

/** A byte[], int[] or long[] tag. */
public final class ArrayTag implements Tag {
    private final byte id;
    private final Object array;

    /**
     * Each public constructor clones its argument, unlike the game's array tags, whose
     * constructors keep the array passed in; array() hands out this clone.
     */
    public ArrayTag(byte[] v) { this(TAG_BYTE_ARRAY, v.clone()); }

    public ArrayTag(int[] v) { this(TAG_INT_ARRAY, v.clone()); }

    public ArrayTag(long[] v) { this(TAG_LONG_ARRAY, v.clone()); }

    private ArrayTag(byte id, Object array) {
        this.id = id;
        this.array = array;
    }

    @Override
    public byte m_7060_() { return id; }

    @Override
    public Tag m_6426_() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> new ArrayTag((byte[]) array);
            case TAG_INT_ARRAY -> new ArrayTag((int[]) array);
            default -> new ArrayTag((long[]) array);
        };
    }

    /** The backing array (byte[], int[] or long[]), not a copy. */
    public Object array() { return array; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        String suffix;
        int n;
        switch (id) {
            case TAG_BYTE_ARRAY -> { sb.append("B;"); suffix = "B"; n = ((byte[]) array).length; }
            case TAG_INT_ARRAY -> { sb.append("I;"); suffix = ""; n = ((int[]) array).length; }
            default -> { sb.append("L;"); suffix = "L"; n = ((long[]) array).length; }
        }
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append(',');
            sb.append(java.lang.reflect.Array.get(array, i)).append(suffix);
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag a && a.id == id && Arrays.deepEquals(new Object[] {array}, new Object[] {a.array});
    }

    @Override
    public int hashCode() { return Arrays.deepHashCode(new Object[] {array}) * 31 + id; }
}
