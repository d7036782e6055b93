// Stand-in for Minecraft 1.20.1's CompoundTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A map from names to tags. Getters give 0 / "" / empty values when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override
    public byte m_7060_() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** The keys (live view). */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** True when there are no entries. */
    public boolean m_128456_() { return tags.isEmpty(); }

    public int size() { return tags.size(); }

    // ---- put ----

    /** Puts a tag; returns the previous one (or null). */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("null value for key " + key);
        return tags.put(key, value);
    }

    public void m_128344_(String key, byte v) { tags.put(key, NumericTag.ofByte(v)); }

    public void m_128376_(String key, short v) { tags.put(key, NumericTag.ofShort(v)); }

    public void m_128405_(String key, int v) { tags.put(key, NumericTag.ofInt(v)); }

    public void m_128356_(String key, long v) { tags.put(key, NumericTag.ofLong(v)); }

    public void m_128350_(String key, float v) { tags.put(key, NumericTag.ofFloat(v)); }

    public void m_128347_(String key, double v) { tags.put(key, NumericTag.ofDouble(v)); }

    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }

    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }

    public void m_128385_(String key, int[] v) { tags.put(key, new ArrayTag(v)); }

    /** Puts a UUID as an int array of four. */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    // ---- get ----

    /** The tag under the key, or null. */
    public Tag m_128423_(String key) { return tags.get(key); }

    /** The type id of the entry, 0 when missing. */
    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.m_7060_();
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** True when the key holds that type (99: any number). */
    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        if (id == type) return true;
        if (type == TAG_ANY_NUMERIC) return id >= TAG_BYTE && id <= TAG_DOUBLE;
        return false;
    }

    public void m_128473_(String key) { tags.remove(key); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.number() : 0;
    }

    public byte m_128445_(String key) { return number(key).byteValue(); }

    public short m_128448_(String key) { return number(key).shortValue(); }

    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public double m_128459_(String key) { return number(key).doubleValue(); }

    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    public int[] m_128465_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.array() instanceof int[] v ? v : new int[0];
    }

    /** The compound under the key, or a new empty one (not stored) when missing. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key when its elements have that type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == elementType)) return l;
        return new ListTag();
    }

    /** True when the key holds a UUID (an int array of four). */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.array() instanceof int[] v && v.length == 4;
    }

    /** The UUID stored under the key. */
    public UUID m_128342_(String key) {
        int[] v = m_128465_(key);
        if (v.length != 4) throw new IllegalArgumentException("no UUID under key " + key);
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+\\-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }
}
