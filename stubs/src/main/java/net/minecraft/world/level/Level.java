// Stand-in for Minecraft's Level (net.minecraft.world.level): a world, server or client side.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

public abstract class Level {
    public final boolean f_46443_;
    protected long gameTime;
    private final GameRules gameRules = new GameRules();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    /** The server, null on the client. */
    public MinecraftServer m_7654_() {
        return null;
    }
}
