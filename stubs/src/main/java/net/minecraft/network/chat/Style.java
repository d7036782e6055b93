// Stand-in for Minecraft 1.20.1's Style (not available here): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** An immutable text style: colour, bold, italic, click and hover. */
public class Style {
    /** The style with nothing set. */
    public static final Style f_131099_ = new Style(null, null, null, null, null);

    final TextColor color;
    final Boolean bold;
    final Boolean italic;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;

    Style(TextColor color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public ClickEvent m_131182_() { return clickEvent; }

    public Style m_131148_(TextColor c) {
        return new Style(c, bold, italic, clickEvent, hoverEvent);
    }

    public Style m_131140_(ChatFormatting f) { return m_131148_(f == null ? null : TextColor.m_131270_(f)); }

    public Style m_131136_(Boolean b) {
        return new Style(color, b, italic, clickEvent, hoverEvent);
    }

    public Style m_131155_(Boolean i) {
        return new Style(color, bold, i, clickEvent, hoverEvent);
    }

    public Style m_131142_(ClickEvent click) {
        return new Style(color, bold, italic, click, hoverEvent);
    }

    public Style m_131144_(HoverEvent hover) {
        return new Style(color, bold, italic, clickEvent, hover);
    }

    /** Applies one formatting code: a colour sets the colour, BOLD sets bold. */
    public Style m_131157_(ChatFormatting f) {
        if (f.m_126664_()) return m_131140_(f);
        return switch (f) {
            case BOLD -> m_131136_(true);
            default -> this;
        };
    }

    /** Applies several formatting codes in order. */
    public Style m_131152_(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.m_131157_(f);
        return s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, clickEvent, hoverEvent);
    }
}
