package com.jalvedex.econmc.api;

import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CBalanceSync;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Public entrypoint used by other mods.
 *
 * Persistence:
 * - Uses BalanceSavedData (authoritative).
 *
 * Client sync:
 * - If player is online, we push an S2CBalanceSync after mutations so HUD/UI updates immediately.
 */
public final class EconMCApi {
    /**
     * Static-only entry point; never instantiated.
     */
    private EconMCApi() {}

    // -------------------------
    // Core (server id based)
    // -------------------------

    public static long getBalance(MinecraftServer server, UUID playerId) {
        // Read only: no packet is sent, even when the player is online.
        return BalanceSavedData.get(server).get(playerId);
    }

    /**
     * Overwrites the stored balance and then always pushes the new value to the player if they are
     * online.
     */
    public static void setBalance(MinecraftServer server, UUID playerId, long amount) {
        BalanceSavedData.get(server).set(playerId, amount);
        syncIfOnline(server, playerId);
    }

    /**
     * Adds delta, which may be negative, then syncs. Any bounds on the resulting balance are left
     * to BalanceSavedData.
     */
    public static void addBalance(MinecraftServer server, UUID playerId, long delta) {
        BalanceSavedData.get(server).add(playerId, delta);
        syncIfOnline(server, playerId);
    }

    /** Subtract cost if affordable. Returns true if subtracted (or cost is not positive). */
    public static boolean trySubtract(MinecraftServer server, UUID playerId, long cost) {
        // A zero or negative cost succeeds without touching the stored balance and without sending
        // a sync packet.
        if (cost <= 0) return true;
        boolean ok = BalanceSavedData.get(server).trySubtract(playerId, cost);
        // A sync goes out only when money was actually taken; a refused subtraction leaves the
        // client's value as is.
        if (ok) syncIfOnline(server, playerId);
        return ok;
    }

    // -------------------------
    // Server-side convenience (player based)
    // -------------------------

    public static long getBalance(ServerPlayer player) {
        // The player overloads only delegate to the server/UUID versions, so syncing and the cost
        // rules are identical.
        return getBalance(player.f_8924_, player.m_20148_());
    }

    public static void setBalance(ServerPlayer player, long amount) {
        setBalance(player.f_8924_, player.m_20148_(), amount);
    }

    public static void addBalance(ServerPlayer player, long delta) {
        addBalance(player.f_8924_, player.m_20148_(), delta);
    }

    public static boolean trySubtract(ServerPlayer player, long cost) {
        return trySubtract(player.f_8924_, player.m_20148_(), cost);
    }

    // -------------------------
    // Client sync
    // -------------------------

    public static void syncIfOnline(MinecraftServer server, UUID playerId) {
        ServerPlayer sp = server.m_6846_().m_11259_(playerId);
        // An offline player gets no packet; the saved change itself is already stored.
        if (sp == null) return;

        // Reads the balance back from saved data after the mutation, so the client receives the
        // stored value, not the caller's argument.
        long bal = BalanceSavedData.get(server).get(playerId);
        ModNetworking.sendToPlayer(sp, new S2CBalanceSync(bal));
    }

    // -------------------------
    // Menu helpers
    // -------------------------

    /**
     * Opens the main Shop UI.
     */
    public static void openShop(ServerPlayer player) {
        EconMCMenuApi.openShop(player);
    }

    /**
     * Opens the Group menu.
     */
    public static void openGroupMenu(ServerPlayer player) {
        EconMCMenuApi.openGroupMenu(player);
    }
}
