// Stand-in for Minecraft 1.20.1's NumericTag (not available here): the number tags' common part.
package net.minecraft.nbt;

/** A number tag; its type id says which Java type it holds. */
public abstract class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    static NumericTag ofByte(byte v) { return ByteTag.m_128266_(v); }

    static NumericTag ofShort(short v) { return ShortTag.m_129258_(v); }

    static NumericTag ofInt(int v) { return IntTag.m_128679_(v); }

    static NumericTag ofLong(long v) { return LongTag.m_128882_(v); }

    static NumericTag ofFloat(float v) { return FloatTag.m_128566_(v); }

    static NumericTag ofDouble(double v) { return DoubleTag.m_128500_(v); }

    @Override
    public byte m_7060_() { return id; }

    @Override
    public Tag m_6426_() { return this; }

    Number number() { return value; }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value.byteValue() + "b";
            case TAG_SHORT -> value.shortValue() + "s";
            case TAG_LONG -> value.longValue() + "L";
            case TAG_FLOAT -> value.floatValue() + "f";
            case TAG_DOUBLE -> value.doubleValue() + "d";
            default -> String.valueOf(value.intValue());
        };
    }

    /**
     * Number.equals makes two NaN tags equal and 0.0 unequal to -0.0; Minecraft's float and double
     * tags compare with ==, which gives the opposite in both cases.
     */
    @Override
    public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode() * 31 + id; }
}
