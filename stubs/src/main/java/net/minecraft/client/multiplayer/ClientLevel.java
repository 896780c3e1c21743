// Stand-in for Minecraft's ClientLevel (net.minecraft.client.multiplayer): a client-side level whose time follows the server.
package net.minecraft.client.multiplayer;

import java.util.function.LongSupplier;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final LongSupplier gameTime;

    // Host-internal constructor: gameTime answers m_46467_.
    public ClientLevel(LongSupplier gameTime) {
        super(true);
        this.gameTime = gameTime;
    }

    @Override
    public long m_46467_() {
        return gameTime.getAsLong();
    }
}
