/*
 * Every 100 server ticks, counted at the end phase of each tick, this runs the expiration pass of
 * the auction house, market order and market bid stores, in that order, against the running
 * server. A static counter shared by all ticks sets the pace and is reset to zero after each pass.
 */
package com.jalvedex.econmc.events;

import com.jalvedex.econmc.data.AuctionHouseSavedData;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "econmc")
public final class MarketExpireTickEvents {
    private MarketExpireTickEvents() {
    }

    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END)
            return;

        MinecraftServer server = e.getServer();
        if (server == null)
            return;

        tickCounter++;
        if (tickCounter < 100)
            return; // every ~5s

        tickCounter = 0;

        AuctionHouseSavedData.get(server).processExpirations(server);
        MarketOrdersSavedData.get(server).processExpirations(server);
        MarketBidsSavedData.get(server).processExpirations(server);
    }
}
