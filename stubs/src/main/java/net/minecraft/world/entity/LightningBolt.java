// Stand-in for Minecraft 1.20.1's LightningBolt (not available here): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A lightning strike: it lasts a few ticks, then is gone. Only the visual kind never hurts (nothing is hurt here). */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean standInVisualOnly() {
        return visualOnly;
    }

    public void m_20879_(ServerPlayer cause) {
        this.cause = cause;
    }

    public ServerPlayer m_20871_() {
        return cause;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--life < 0 && m_9236_() != null && !m_9236_().f_46443_) {
            m_146870_();
        }
    }
}
