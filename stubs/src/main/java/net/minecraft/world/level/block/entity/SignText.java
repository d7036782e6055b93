// Stand-in for Minecraft 1.20.1's SignText (not available here): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** The four lines of one side of a sign, with their color and glow. */
public class SignText {
    private final Component[] messages;
    private final Component[] filteredMessages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText(Component[] messages, Component[] filteredMessages, DyeColor color, boolean glowing) {
        this.messages = messages.clone();
        this.filteredMessages = filteredMessages.clone();
        this.color = color;
        this.glowing = glowing;
    }

    public SignText() {
        this(new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()},
                new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()},
                DyeColor.WHITE, false);
    }

    /** Line {@code line} (0..3); the filtered text when {@code filtered}. */
    public Component m_276945_(int line, boolean filtered) {
        return (filtered ? filteredMessages : messages)[line];
    }

    public DyeColor m_276773_() {
        return color;
    }

    public boolean m_276750_() {
        return glowing;
    }
}
