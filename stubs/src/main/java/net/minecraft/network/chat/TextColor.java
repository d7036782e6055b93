// Stand-in for Minecraft 1.20.1's TextColor (not available here): only the members this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int rgb;
    private final String name;

    private TextColor(int rgb, String name) {
        this.rgb = rgb & 0xFFFFFF;
        this.name = name;
    }

    /** A colour from an RGB value. */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb, null); }

    /** The colour of a formatting colour code, null for a non-colour format. */
    public static TextColor m_131270_(ChatFormatting format) {
        Integer rgb = format.m_126665_();
        return rgb == null ? null : new TextColor(rgb, format.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** Parses "#RRGGBB" or a colour name ("red"); null when it names no colour. */
    public static TextColor m_131268_(String text) {
        if (text == null) return null;
        String s = text.trim();
        if (s.startsWith("#")) {
            try {
                return m_131266_(Integer.parseInt(s.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.m_126664_() && f.name().equalsIgnoreCase(s)) return m_131270_(f);
        }
        return null;
    }

    /** The RGB value. */
    public int m_131265_() { return rgb; }

    /** "#RRGGBB", or the colour's name when made from a formatting code. */
    public String m_131274_() { return name != null ? name : String.format("#%06X", rgb); }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor t && t.rgb == rgb; }

    @Override
    public int hashCode() { return rgb; }

    @Override
    public String toString() { return m_131274_(); }
}
