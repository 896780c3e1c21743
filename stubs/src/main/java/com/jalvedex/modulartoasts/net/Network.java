// Stand-in for the ModularToasts library's network: sends a toast to a player's client.
package com.jalvedex.modulartoasts.net;

import com.jalvedex.modulartoasts.api.Notification;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public final class Network {
    private Network() {}

    /** Shown only when the local client is bound to that player; otherwise no client gets it. */
    public static void sendNotification(ServerPlayer player, Notification notification) {
        if (player == null || notification == null) return;
        ServerPlayer bound = Minecraft.m_91087_().serverPlayer;
        if (bound == null || !bound.m_20148_().equals(player.m_20148_())) return;
        standin.Console.show(bound.m_7755_().getString(), "(toast) " + notification.text());
    }
}
