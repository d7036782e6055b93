// Stand-in for Minecraft 1.20.1's MenuProvider (not available here): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Makes a menu (see {@link MenuConstructor#m_7208_}) and names it: the title shown when it opens. */
public interface MenuProvider extends MenuConstructor {
    /** The menu's title. */
    Component m_5446_();
}
