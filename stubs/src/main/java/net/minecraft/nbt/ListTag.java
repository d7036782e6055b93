// Stand-in for Minecraft 1.20.1's ListTag (not available here): only the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type. */
public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType = TAG_END;

    public ListTag() {}

    @Override
    public byte m_7060_() { return TAG_LIST; }

    /** The type of the elements (TAG_END when empty and never typed). */
    public int m_7264_() { return elementType; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.elementType = elementType;
        for (Tag t : items) copy.items.add(t.m_6426_());
        return copy;
    }

    private void check(Tag t) {
        if (t == null) throw new NullPointerException("null element in a ListTag");
        if (elementType == TAG_END || items.isEmpty()) elementType = t.m_7060_();
        else if (t.m_7060_() != elementType)
            throw new UnsupportedOperationException("ListTag of type " + elementType + " cannot hold type " + t.m_7060_());
    }

    @Override
    public Tag get(int index) { return items.get(index); }

    @Override
    public int size() { return items.size(); }

    @Override
    public Tag set(int index, Tag t) {
        check(t);
        return items.set(index, t);
    }

    @Override
    public void add(int index, Tag t) {
        check(t);
        items.add(index, t);
    }

    @Override
    public Tag remove(int index) { return items.remove(index); }

    /** The compound at the index, or an empty compound when it is not one. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    private Number number(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof NumericTag n ? n.number() : 0;
    }

    /** The double at the index, 0 when out of range or not a number. */
    public double m_128772_(int index) { return number(index).doubleValue(); }

    /** The string at the index (text of the tag), or "" when out of range. */
    public String m_128778_(int index) {
        if (index < 0 || index >= items.size()) return "";
        return items.get(index).m_7916_();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(items.get(i));
        }
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && l.items.equals(items); }

    @Override
    public int hashCode() { return items.hashCode(); }
}
