// Stand-in for Minecraft 1.20.1's ChatFormatting (not available here): only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED('4', 0xAA0000),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    BOLD('l', null);

    private final char code;
    private final Integer rgb;

    ChatFormatting(char code, Integer rgb) {
        this.code = code;
        this.rgb = rgb;
    }

    /** The colour value (RGB), or null for a format such as BOLD. */
    public Integer m_126665_() { return rgb; }

    /** True for a colour, false for a format. */
    public boolean m_126664_() { return rgb != null; }

    /** Removes the section-sign codes ("§x") from a string; null stays null. */
    public static String m_126649_(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            out.append(c);
        }
        return out.toString();
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}
