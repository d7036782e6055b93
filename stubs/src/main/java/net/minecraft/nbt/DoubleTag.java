// Stand-in for Minecraft 1.20.1's DoubleTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) { super(TAG_DOUBLE, value); }

    /** A tag of the value. */
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }
}
