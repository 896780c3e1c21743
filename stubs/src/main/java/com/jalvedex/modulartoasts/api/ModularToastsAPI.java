// Stand-in for the ModularToasts library's API entry point.
package com.jalvedex.modulartoasts.api;

import com.jalvedex.modulartoasts.net.Network;

import net.minecraft.server.level.ServerPlayer;

public final class ModularToastsAPI {
    private ModularToastsAPI() {}

    /** Shows the toast on that player's client (see Network.sendNotification). */
    public static void notify(ServerPlayer player, Notification notification) {
        Network.sendNotification(player, notification);
    }
}
