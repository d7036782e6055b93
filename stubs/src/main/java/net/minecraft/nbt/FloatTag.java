// Stand-in for Minecraft 1.20.1's FloatTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) { super(TAG_FLOAT, value); }

    /** A tag of the value. */
    public static FloatTag m_128566_(float value) { return new FloatTag(value); }
}
