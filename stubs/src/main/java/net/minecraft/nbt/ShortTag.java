// Stand-in for Minecraft 1.20.1's ShortTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) { super(TAG_SHORT, value); }

    /** A tag of the value. */
    public static ShortTag m_129258_(short value) { return new ShortTag(value); }
}
