// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode (not available here): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** A server player's game mode and the one before it. */
public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameMode = GameType.SURVIVAL;
    private GameType previous;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    public GameType m_9290_() {
        return gameMode;
    }

    public GameType m_9293_() {
        return previous;
    }

    /** Sets the mode; false when it was already that mode. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        previous = gameMode;
        gameMode = mode;
        return true;
    }

    public boolean m_9295_() {
        return gameMode == GameType.SURVIVAL || gameMode == GameType.ADVENTURE;
    }

    public boolean m_9294_() {
        return gameMode == GameType.CREATIVE;
    }
}
