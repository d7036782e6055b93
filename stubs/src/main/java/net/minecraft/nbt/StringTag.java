// Stand-in for Minecraft 1.20.1's StringTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /** A string tag of the value. */
    public static StringTag m_129297_(String value) {
        if (value == null) throw new NullPointerException("null string in a StringTag");
        return new StringTag(value);
    }

    @Override
    public byte m_7060_() { return TAG_STRING; }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public String m_7916_() { return value; }

    @Override
    public String toString() { return quote(value); }

    /** The string in double quotes, with quotes and backslashes escaped. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }
}
