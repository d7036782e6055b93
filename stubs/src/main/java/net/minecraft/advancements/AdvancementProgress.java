// Stand-in for Minecraft 1.20.1's AdvancementProgress (not available here): only the members this mod calls.
package net.minecraft.advancements;

/** One player's progress on one advancement: done or not. */
public class AdvancementProgress {
    private boolean done;

    /** True when the advancement is complete. */
    public boolean m_8193_() { return done; }

    /** Stand-in internal: marks it complete (or not). */
    public void standInSetDone(boolean done) { this.done = done; }
}
