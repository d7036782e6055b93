// Stand-in for Minecraft 1.20.1's ServerBossEvent (not available here): only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * A boss bar shown to a set of players. A player who starts to see it gets the line
 * {@code bossbar: <name>}, one who stops {@code bossbar removed: <name>}; updates are not printed.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    /** Shows the bar to a player. */
    public void m_6543_(ServerPlayer player) {
        if (players.add(player) && visible) player.standInOutput("bossbar: " + m_18861_().getString());
    }

    /** Hides the bar from a player. */
    public void m_6539_(ServerPlayer player) {
        if (players.remove(player) && visible) player.standInOutput("bossbar removed: " + m_18861_().getString());
    }

    /** Hides the bar from every player. */
    public void m_7706_() {
        for (ServerPlayer p : new ArrayList<>(players)) m_6539_(p);
    }

    /** The players who see the bar (read-only view). */
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }

    /** Shows or hides the bar for all its players at once. */
    public void m_8321_(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        for (ServerPlayer p : players) {
            p.standInOutput((visible ? "bossbar: " : "bossbar removed: ") + m_18861_().getString());
        }
    }
}
