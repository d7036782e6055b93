// Stand-in for Minecraft 1.20.1's Screen (not available here): only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {

    protected final Component f_96539_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init: sets the scaled size. */
    public final void m_6575_(int width, int height) {
        this.f_96543_ = width;
        this.f_96544_ = height;
    }

    /** getTitle */
    public Component m_96636_() {
        return f_96539_;
    }
}
