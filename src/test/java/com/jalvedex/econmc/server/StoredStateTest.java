/*
 * Builds balances, a group, auctions, a bid listing, an order, a shop price, a blacklist entry,
 * mail and a sale made while alice is offline, then restarts the server and checks that each one
 * is still there. A second run advances ticks past a one-minute auction and bid listing and a
 * one-day order, so the items come back by mail and the order's money is refunded.
 */
package com.jalvedex.econmc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;
import com.jalvedex.econmc.net.C2SPlaceBid;
import com.jalvedex.econmc.net.ModNetworking;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 36 and 37: stored state survives a restart; the market sweep expires auctions, orders and bids. */
class StoredStateTest extends HostTestSupport {

    @Test
    void everythingStoredSurvivesARestart() { // job 36
        run("join alice", "join bob", "op alice", "/eco give alice 1000", "/eco give bob 1000",
                "give alice minecraft:diamond 10", "give alice minecraft:emerald 2", "give alice minecraft:dirt 1",
                "alice /bal group create Miners", "alice /bal group deposit 100",
                "alice /ah 1 50", "alice /ah 1 60", "alice /ah 1 70", "alice /bid 2 30", "bob /order minecraft:dirt 3 40",
                "hold alice 1", "alice /admin shop buy 7", "hold alice 2", "alice /admin shop blacklist add",
                "alice /shop au_cancel 2", "client bob");
        // After client bob, this packet places bob's 35 bid on bid listing 1.
        ModNetworking.CHANNEL.sendToServer(new C2SPlaceBid(1, 35, 0, false, "", 5));
        // Alice is offline when auction 1 sells, so her sale toast only shows at her next login.
        run("leave alice", "bob /shop au_buy 1");

        restart();

        List<String> login = run("join alice");
        assertShown(login, "[alice] (toast) Auction sold");
        assertShown(login, "[alice] (toast) Mailbox: You received a new item. x1");
        assertShown(run("alice /bal"), "[alice] Group: Miners | Leader | $100 | 1 members");
        // 950 is the 1000 given, less 100 deposited, plus 50 from auction 1.
        assertShown(run("alice /bal"), "[alice] Balance: $950");
        assertShown(run("alice /shop listings"), "[alice] #3 | x1 Diamond | $70");
        assertShown(run("hold alice 2", "alice /admin shop blacklist check"), "[alice] minecraft:dirt is blacklisted.");
        assertShown(run("alice /mail claim"), "Delivered: 1");
        // Slot 1 holds the emerald that was priced at 7 before the restart.
        assertShown(run("hold alice 1", "alice /shop sell 1"), "Sold x1 for +$7");
        assertEquals(3, MarketOrdersSavedData.get(host.server).getOrder(1).qty);
        assertEquals(35, MarketBidsSavedData.get(host.server).getListing(1).currentBid);
        // 875 is 1000 less 50 for auction 1, 35 for his bid and 40 for his order.
        assertShown(run("join bob", "bob /bal"), "[bob] Balance: $875");
    }

    @Test
    void marketSweepExpiresAuctionsOrdersAndBids() throws Exception { // job 37
        setConfig("market", "orderDurationDays", "1");
        // One minute is 1200 ticks, so after 1100 ticks the listings are still up and after 1300
        // they have expired.
        run("join alice", "join bob", "/eco give bob 100", "give alice minecraft:diamond 5",
                "alice /ah 2 50 1 minutes", "alice /bid 3 30 1 minutes", "bob /order minecraft:dirt 3 40", "tick 1100");
        assertShown(run("alice /shop listings"), "#1 | x2 Diamond");
        List<String> out = run("tick 200");
        assertShown(out, "[alice] (client) mailbox 2");
        assertShown(run("alice /shop listings"), "No active auction listings.");
        assertEquals(null, MarketBidsSavedData.get(host.server).getListing(1));
        assertShown(run("alice /mail claim"), "Delivered: 2");
        assertShown(run("inv alice"), "0*:5 minecraft:diamond");

        // Ticks so far total 1300, and this brings them to 1,727,900, which is 100 short of a day
        // of 1,728,000, so the order still holds bob's 40.
        run("tick " + (24 * 60 * 60 * 20 - 1400));
        assertShown(run("bob /bal"), "[bob] Balance: $60");
        // 200 more ticks pass the day, so the order expires and bob's 40 comes back.
        run("tick 200");
        assertEquals(null, MarketOrdersSavedData.get(host.server).getOrder(1));
        assertShown(run("bob /bal"), "[bob] Balance: $100");
    }
}
