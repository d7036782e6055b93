// Stand-in for Minecraft 1.20.1's Font (not available here): only the members this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Text metrics: a fixed advance of 6 pixels per character, 9 pixels per line. */
public class Font {

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width of a string */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    /** width of a component's plain text */
    public int width(Component text) {
        return m_92895_(text.getString());
    }
}
