// Stand-in for Minecraft 1.20.1's Tag (not available here): only the members this mod calls.
package net.minecraft.nbt;

/** One NBT value. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in CompoundTag.contains(key, type). */
    int TAG_ANY_NUMERIC = 99;

    /** The type id (TAG_...). */
    byte m_7060_();

    /** A deep copy. */
    Tag m_6426_();

    /** The value as text: the string itself for a StringTag, else its SNBT form. */
    default String m_7916_() { return toString(); }
}
