// Stand-in for Minecraft 1.20.1's MutableComponent (not available here): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A component whose style and siblings can be changed. Contents: a literal text, or a key + args. */
public class MutableComponent implements Component {
    /** Literal text, or null for a translatable component. */
    final String text;
    /** Translation key, or null for a literal. */
    final String key;
    final Object[] args;
    private Style style = Style.f_131099_;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text, null, null); }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args);
    }

    /** This component's own text, without siblings: the literal, or the resolved translation. */
    String ownText() {
        return key == null ? text : Lang.format(key, args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    @Override
    public MutableComponent m_6879_() { return new MutableComponent(text, key, args == null ? null : args.clone()); }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = m_6879_();
        copy.style = style;
        for (Component c : siblings) copy.siblings.add(c.m_6881_());
        return copy;
    }

    /** Appends a sibling. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Replaces the style. */
    public MutableComponent m_6270_(Style style) {
        this.style = style == null ? Style.f_131099_ : style;
        return this;
    }

    /** Changes the style with a function of the current one. */
    public MutableComponent m_130938_(UnaryOperator<Style> change) { return m_6270_(change.apply(style)); }

    /** Sets the style (the given style's set parts win over this one's). */
    public MutableComponent m_130948_(Style s) {
        Style cur = style;
        return m_6270_(new Style(
                s.color != null ? s.color : cur.color,
                s.bold != null ? s.bold : cur.bold,
                s.italic != null ? s.italic : cur.italic,
                s.clickEvent != null ? s.clickEvent : cur.clickEvent,
                s.hoverEvent != null ? s.hoverEvent : cur.hoverEvent));
    }

    /** Applies one formatting code. */
    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.m_131157_(format)); }

    /** Applies several formatting codes. */
    public MutableComponent m_130944_(ChatFormatting... formats) { return m_6270_(style.m_131152_(formats)); }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(text, m.text)
                && java.util.Objects.equals(key, m.key) && Arrays.equals(args, m.args)
                && style.equals(m.style) && siblings.equals(m.siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, key, style, siblings); }

    @Override
    public String toString() { return getString(); }
}
