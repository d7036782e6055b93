// Stand-in for Minecraft 1.20.1's ByteTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) { super(TAG_BYTE, value); }

    /** A tag of the value. */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }
}
