// Stand-in for Minecraft 1.20.1's LongTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) { super(TAG_LONG, value); }

    /** A tag of the value. */
    public static LongTag m_128882_(long value) { return new LongTag(value); }
}
