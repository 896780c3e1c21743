package com.jalvedex.econmc.api;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Event carrying a player's balance before and after a change.
 * A null or blank reason is stored as "unknown".
 */
public class MoneyChangedEvent extends Event {
    public final MinecraftServer server;
    public final UUID playerId;

    public final long before;
    public final long after;

    public final String reason;

    public MoneyChangedEvent(MinecraftServer server, UUID playerId, long before, long after, String reason) {
        this.server = server;
        this.playerId = playerId;
        this.before = before;
        this.after = after;
        // Listeners never see a null or blank reason; both become "unknown".
        this.reason = (reason == null || reason.isBlank()) ? "unknown" : reason;
    }

    /** after - before */
    public long delta() {
        // Example: before 100, after 40 gives -60. With extreme values the long subtraction wraps.
        return after - before;
    }
}
