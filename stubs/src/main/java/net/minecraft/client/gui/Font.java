// Stand-in for Minecraft 1.20.1's Font (not available here): only the members this mod calls.
package net.minecraft.client.gui;

/** Text metrics: a fixed advance of 6 pixels per character. */
public class Font {

    /** width of a string */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }
}
