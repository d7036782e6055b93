// Stand-in for Minecraft 1.20.1's TooltipFlag (not available here): only the members this mod calls.
package net.minecraft.world.item;

/** Whether a tooltip is built in its advanced (F3+H) form. */
public interface TooltipFlag {
    boolean m_7050_();
}
