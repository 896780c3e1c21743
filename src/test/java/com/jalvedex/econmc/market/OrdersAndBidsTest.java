/*
 * Tests buy orders and bid listings through typed commands and through packets sent as the local
 * client's screen sends them. The checks cover reserved money, payouts, refunds to a wallet or a
 * group, items sent by mail and expiry in the tick sweep. The "client" command picks which player
 * the packets come from, and it must be run before packets are sent for another player.
 */
package com.jalvedex.econmc.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;
import com.jalvedex.econmc.net.C2SFulfillOrder;
import com.jalvedex.econmc.net.C2SPlaceBid;
import com.jalvedex.econmc.net.ModNetworking;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Jobs 20-24: buy orders and bid listings, their money flows and expiry. */
class OrdersAndBidsTest extends HostTestSupport {

    /** Sends a packet from the local client, as its screen does, and returns what was shown. */
    private List<String> send(Object packet) {
        // The packet goes to the server from the current local client player. run() with no
        // commands then only collects what was shown.
        ModNetworking.CHANNEL.sendToServer(packet);
        return run();
    }

    @Test
    void orderIsCreatedPaidUpFront() {
        run("join alice", "/eco give alice 500");
        assertShown(run("alice /order minecraft:diamond 10 300"), "[alice] Created order #1 for x10 Diamond at $300 total.");
        // The 300 is taken from the wallet when the order is created, leaving 200, so an order for
        // 201 is then refused.
        assertEquals(200, balance("alice"));
        MarketOrdersSavedData.Order order = MarketOrdersSavedData.get(host.server).getOrder(1);
        assertEquals(10, order.qty);
        assertEquals(300, order.reservedMoney);
        assertShown(run("alice /order minecraft:diamond 1 201"), "[alice] Not enough money.");
        assertEquals(200, balance("alice"));
        assertShown(run("alice /order minecraft:air 1 5"), "[alice] Invalid item.");
    }

    @Test
    void fulfillingPaysTheSellerAndMailsTheItemsOrRefusesAndKeepsThem() {
        run("join bob", "join alice", "/eco give alice 500", "alice /order minecraft:diamond 10 300", "give bob minecraft:diamond 6");

        // Bob holds 6 of the 10 diamonds wanted, so the fulfilment is refused and his 6 stay in
        // the inventory.
        assertShown(send(new C2SFulfillOrder(1, 0, false, "")), "[bob] (action bar) Order action failed.");
        assertShown(run("inv bob"), "(inventory) 0*:6 minecraft:diamond");
        run("give bob minecraft:diamond 6");
        // With 12 diamonds the order takes 10, leaving 2, and bob is paid the 300 that was
        // reserved.
        assertShown(send(new C2SFulfillOrder(1, 0, false, "")), "[bob] (action bar) Order fulfilled.");
        assertEquals(300, balance("bob"));
        assertShown(run("inv bob"), "(inventory) 0*:2 minecraft:diamond");
        assertShown(run("alice /mail claim", "inv alice"), "(inventory) 0*:10 minecraft:diamond");
        // An order that has been filled cannot be fulfilled again.
        assertShown(send(new C2SFulfillOrder(1, 0, false, "")), "[bob] (action bar) Order action failed.");

        // Makes alice the sender. She cannot fill her own order but can cancel it, and the cancel
        // refunds 100 to bring her from 100 back to 200.
        run("alice /order minecraft:diamond 2 100", "client alice");
        assertShown(send(new C2SFulfillOrder(2, 0, false, "")), "[alice] (action bar) Order action failed.");
        assertShown(send(new C2SFulfillOrder(2, 0, true, "")), "[alice] (action bar) Order cancelled.");
        assertEquals(200, balance("alice"));
    }

    @Test
    void aShortFulfilmentDropsWhatNoLongerFitsTheInventory() {
        run("join bob", "join alice", "/eco give alice 500", "alice /order minecraft:diamond 10 300", "give bob minecraft:diamond 3");
        // Moves the 3 diamonds out of the first slot into the first entry of the other list and
        // empties that slot.
        Inventory inv = host.player("bob").m_150109_();
        inv.f_35976_.set(0, inv.f_35974_.get(0));
        inv.f_35974_.set(0, ItemStack.f_41583_);
        // 2304 dirt is 36 full stacks of 64, which leaves no free room for items given back.
        run("give bob minecraft:dirt 2304");
        List<String> out = send(new C2SFulfillOrder(1, 0, false, ""));
        assertShown(out, "[bob] (action bar) Order action failed.");
        // The order wants 10 but bob has only 3, so it fails, and the diamonds that no longer fit
        // are dropped.
        assertShown(out, "[bob] (dropped) 3 x Diamond");
    }

    @Test
    void expiredOrdersRefundTheWalletOrTheGroupThatPaid() throws Exception {
        setConfig("market", "orderDurationDays", "1");
        run("join alice", "join bob", "/eco give alice 500", "/eco give bob 500",
                "bob /bal group create Miners", "bob /bal group deposit 400",
                "alice /order minecraft:diamond 10 300", "bob /order minecraft:diamond 2 150");
        // Bob deposits 400 of his 500, so his wallet holds 100. His order is paid from the group,
        // 400 − 150 = 250, while his own wallet stays at 100.
        GroupBalanceSavedData.GroupRecord group = GroupBalanceSavedData.get(host.server).getGroupByPlayer(host.player("bob").m_20148_());
        assertEquals(250, group.balance);
        assertEquals(100, balance("bob"));

        // One real day is 86400 × 20 = 1728000 ticks. The extra 100 ticks push both orders past
        // expiry, and each refund goes back to whoever paid.
        run("tick 1728100");
        assertNull(MarketOrdersSavedData.get(host.server).getOrder(1));
        assertEquals(500, balance("alice"));
        assertEquals(400, group.balance);
        assertEquals(100, balance("bob"));
    }

    @Test
    void bidListsTheHeldItem() {
        run("join bob", "give bob minecraft:emerald 20");
        assertShown(run("bob /bid 8 100 1 minutes"), "[bob] Created bid listing #1 for x8 Emerald starting at $100 for 1m (max 7d).");
        // A 30-day request is cut to the 7-day maximum, 7 × 1440 = 10080 minutes.
        assertShown(run("bob /bid 2 100 30 days"), "[bob] Created bid listing #2 for x2 Emerald starting at $100 for 10080m (max 7d).");
        assertShown(run("bob /bid 11 5"), "[bob] You only have 10 in your main hand.");
        // 20 − 8 − 2 leaves 10 in the hand. With no duration given, the default is used.
        assertShown(run("bob /bid 10 5"), "default duration");
        MarketBidsSavedData.BidListing listing = MarketBidsSavedData.get(host.server).getListing(1);
        assertEquals(8, listing.qty);
        assertEquals(100, listing.currentBid);
        // The hand is now empty, so listing is refused.
        assertShown(run("bob /bid 1 5"), "[bob] Hold the item in your main hand.");
    }

    @Test
    void outbidBiddersAreRefundedAndAtExpiryTheWinnerGetsTheItemsAndTheSellerTheMoney() {
        // Bob's two listings are #1 with 8 emeralds and #2 with 4 emeralds, each starting at its
        // own price.
        run("join alice", "join bob", "join carol", "/eco give alice 500", "/eco give carol 500",
                "give bob minecraft:emerald 12", "bob /bid 8 100 1 minutes", "bob /bid 4 50 1 minutes");

        // Alice sends these bids as the current client. A bid equal to the start price of 100
        // fails, and 150 succeeds and takes 150 from her 500.
        assertShown(send(new C2SPlaceBid(1, 100, 0, false, "")), "[alice] (action bar) Bid action failed.");
        assertShown(send(new C2SPlaceBid(1, 150, 0, false, "")), "[alice] (action bar) Bid placed.");
        assertEquals(350, balance("alice"));
        run("client carol");
        // 501 is more than carol's 500, so the bid fails.
        assertShown(send(new C2SPlaceBid(1, 501, 0, false, "")), "[carol] (action bar) Bid action failed.");
        // Carol's higher bid of 200 takes her money, and alice is refunded in full.
        send(new C2SPlaceBid(1, 200, 0, false, ""));
        assertEquals(300, balance("carol"));
        assertEquals(500, balance("alice"));
        run("client bob");
        // The seller cannot bid on his own listing.
        assertShown(send(new C2SPlaceBid(1, 300, 0, false, "")), "[bob] (action bar) Bid action failed.");

        run("tick 1100");
        assertEquals(0, balance("bob"));
        // At expiry bob is paid the top bid of 200. Carol gets the 8 emeralds by mail, and listing
        // #2, with no bids, goes back to bob's mailbox.
        List<String> shown = run("tick 200");
        assertShown(shown, "[bob] (toast) Auction sold: Emerald +$200");
        assertEquals(200, balance("bob"));
        assertEquals(1, mail("carol"));
        assertEquals(1, mail("bob"));
        assertShown(run("carol /mail claim", "inv carol"), "(inventory) 0*:8 minecraft:emerald");
        assertShown(run("bob /mail claim", "inv bob"), "(inventory) 0*:4 minecraft:emerald");
    }

    @Test
    void cancellingABidListingRefundsTheTopBidderAndReturnsTheItems() {
        run("join alice", "join bob", "/eco give alice 500", "give bob minecraft:emerald 8", "bob /bid 8 100");
        send(new C2SPlaceBid(1, 120, 0, false, ""));
        run("client bob");
        // Cancelling refunds alice's 120 bid, pays bob nothing and mails the 8 emeralds back to
        // him.
        assertShown(send(new C2SPlaceBid(1, 0, 0, true, "")), "[bob] (action bar) Bid listing cancelled.");
        assertEquals(500, balance("alice"));
        assertEquals(0, balance("bob"));
        assertEquals(1, mail("bob"));
    }
}
