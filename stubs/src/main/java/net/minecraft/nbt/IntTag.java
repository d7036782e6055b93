// Stand-in for Minecraft 1.20.1's IntTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) { super(TAG_INT, value); }

    /** A tag of the value. */
    public static IntTag m_128679_(int value) { return new IntTag(value); }
}
