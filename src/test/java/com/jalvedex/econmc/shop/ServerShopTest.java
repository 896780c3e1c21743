/*
 * Operators set what the server buys and sells for the held item. Players sell held items at the
 * buy price and buy through the shop packet from stock that refills after its cooldown. The
 * blacklist blocks new auctions, bid listings, orders, bids and order fulfilment for an item.
 */
package com.jalvedex.econmc.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.ServerShopSavedData;
import com.jalvedex.econmc.net.C2SFulfillOrder;
import com.jalvedex.econmc.net.C2SPlaceBid;
import com.jalvedex.econmc.net.C2SServerShopTrade;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.util.ItemKey;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Jobs 25, 26 and 28: what the server buys and sells, its stock and restock, and the blacklist. */
class ServerShopTest extends HostTestSupport {

    /**
     * Key for a plain stone stack, matching the stone the tests hand out, used to read prices back
     * from ServerShopSavedData.
     */
    private static final ItemKey STONE = ItemKey.of(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:stone"))));

    private ServerShopSavedData shop() {
        return ServerShopSavedData.get(host.server);
    }

    /**
     * Sends a buy request for qty of that stone through the shop packet, then an empty run()
     * collects the replies it caused.
     */
    private List<String> buyStone(int qty) {
        ModNetworking.CHANNEL.sendToServer(new C2SServerShopTrade(true, STONE.getFullNbtCopy(), qty, 0, false, "", 5));
        return run();
    }

    @Test
    void operatorSetsAndRemovesWhatTheServerBuysAndSellsForTheHeldItem() {
        run("join alice", "join bob", "op alice", "give alice minecraft:stone 10", "give bob minecraft:stone 1");
        assertShown(run("alice /admin shop buy 3"), "[alice] Server will BUY this exact item for 3 each.");
        assertShown(run("alice /admin shop sell 7 5 2"), "[alice] Server will SELL this exact item for 7 (stock 5, restock 2m).");
        assertEquals(3, shop().getBuyPrice(STONE).getAsInt());
        // refreshAndGetSell takes a tick value, here 0, and returns the sell entry with its price,
        // stock and cooldown.
        ServerShopSavedData.SellEntry entry = shop().refreshAndGetSell(STONE, 0);
        assertEquals(7, entry.price());
        assertEquals(5, entry.stock());
        // The restock argument 2 is in minutes: 2 × 60 s × 20 ticks = 2400.
        assertEquals(2400, entry.cooldownTicks());
        assertShown(run("alice /admin shop sell 9 5 2 unlimited"), "with UNLIMITED stock");
        assertTrue(shop().refreshAndGetSell(STONE, 0).unlimited());

        assertShown(run("alice /admin shop remove_buy"), "[alice] Removed server BUY price for that exact item.");
        assertShown(run("alice /admin shop remove_sell"), "[alice] Removed server SELL entry for that exact item.");
        assertTrue(shop().getBuyPrice(STONE).isEmpty());
        assertNull(shop().refreshAndGetSell(STONE, 0));

        // Bob is not an operator, so his command gets no confirmation and no price is stored.
        assertNotShown(run("bob /admin shop buy 3"), "Server will BUY");
        assertTrue(shop().getBuyPrice(STONE).isEmpty());
        // Slot 3 is empty, since alice's stone sits in slot 0.
        assertShown(run("hold alice 3", "alice /admin shop buy 3"), "[alice] Hold the exact item in your main hand.");
    }

    @Test
    void shopSellSellsTheHeldItemToTheServer() {
        run("join alice", "join bob", "op alice", "give alice minecraft:stone 1", "alice /admin shop buy 3",
                "give bob minecraft:stone 10", "give bob minecraft:dirt 5");
        // 4 stone at 3 each is 12, which is paid into bob's balance.
        assertShown(run("bob /shop sell 4"), "[bob] Sold x4 for +$12 (+$3 each).");
        assertEquals(12, BalanceSavedData.get(host.server).get(host.player("bob").m_20148_()));
        // 10 less the 4 sold leaves 6, so selling 7 is refused.
        assertShown(run("bob /shop sell 7"), "[bob] You only have 6 in your main hand.");
        assertShown(run("inv bob"), "(inventory) 0*:6 minecraft:stone 1:5 minecraft:dirt");
        // Slot 1 holds dirt, which has no buy price.
        assertShown(run("hold bob 1", "bob /shop sell 1"), "[bob] The server is not buying that exact item right now.");
        // Slot 2 is empty.
        assertShown(run("hold bob 2", "bob /shop sell 1"), "[bob] Hold the exact item you want to sell in your main hand.");
    }

    @Test
    void serverSellsFromLimitedStockThatRestocksAfterTheCooldown() {
        run("join bob", "join alice", "op alice", "give alice minecraft:stone 1", "alice /admin shop sell 7 5 1", "/eco give bob 50");
        // Stock is 5 at 7 each: 3 cost 21, which leaves bob 29 and the stock at 2, so the next 3
        // are refused.
        assertShown(buyStone(3), "[bob] (action bar) Purchased x3.");
        assertShown(buyStone(3), "[bob] (action bar) Not enough stock.");
        assertEquals(29, BalanceSavedData.get(host.server).get(host.player("bob").m_20148_()));
        // 1200 ticks is the one-minute restock.
        run("tick 1200");
        // 5 × 7 = 35 is more than bob's 29, while 4 × 7 = 28 fits and leaves him 1.
        assertShown(buyStone(5), "[bob] (action bar) Not enough money.");
        assertShown(buyStone(4), "[bob] (action bar) Purchased x4.");
        // The 3 bought before plus the 4 bought now make 7 stone.
        assertShown(run("inv bob"), "(inventory) 0*:7 minecraft:stone");
        // Stock is 1 afterwards, so the restock brought it back to 5 before the 4 were taken.
        assertEquals(1, shop().refreshAndGetSell(STONE, host.server.m_129783_().m_46467_()).stock());
    }

    @Test
    void blacklistedItemsAreKeptOutOfTheMarket() {
        // Alice's order and bob's bid listing both exist before the blacklist, and bob keeps 5
        // diamonds after listing one.
        run("join alice", "join bob", "op alice", "give alice minecraft:diamond 1", "give bob minecraft:diamond 6",
                "/eco give alice 100", "alice /order minecraft:diamond 1 50", "bob /bid 1 5");
        assertShown(run("alice /admin shop blacklist add"), "[alice] Blacklisted minecraft:diamond. Players can no longer auction, bid, or order this item.");
        assertShown(run("alice /admin shop blacklist add"), "[alice] minecraft:diamond is already blacklisted.");
        assertShown(run("alice /admin shop blacklist check"), "[alice] minecraft:diamond is blacklisted.");
        List<String> list = run("alice /admin shop blacklist list");
        assertShown(list, "[alice] Shop Blacklist - Page 1/1");
        assertShown(list, "[alice] - minecraft:diamond | Diamond");
        assertShown(run("alice /admin shop blacklist list 2"), "[alice] No blacklist entries on page 2.");

        // Each refusal leaves bob's 5 diamonds where they were.
        List<String> refused = run("bob /ah 1 5", "bob /bid 1 5", "bob /order minecraft:diamond 1 5", "inv bob");
        assertShown(refused, "[bob] That item is blacklisted from auctions.");
        assertShown(refused, "[bob] That item is blacklisted from bid listings.");
        assertShown(refused, "[bob] That item is blacklisted from orders.");
        assertShown(refused, "(inventory) 0*:5 minecraft:diamond");
        // A bid on bob's existing bid listing, answered for alice, is refused as well.
        ModNetworking.CHANNEL.sendToServer(new C2SPlaceBid(1, 10, 0, false, ""));
        assertShown(run(), "[alice] (action bar) That item is blacklisted from bidding.");
        run("client bob");
        // Bob's attempt to fill alice's existing order is refused in the same way.
        ModNetworking.CHANNEL.sendToServer(new C2SFulfillOrder(1, 0, false, "", 5));
        assertShown(run(), "[bob] (action bar) That item is blacklisted and can no longer be fulfilled.");

        assertShown(run("alice /admin shop blacklist remove"), "[alice] Removed minecraft:diamond from the shop blacklist.");
        assertShown(run("alice /admin shop blacklist remove"), "[alice] minecraft:diamond is not blacklisted.");
        assertShown(run("alice /admin shop blacklist list"), "[alice] The shop blacklist is empty.");
        // Once the item is removed from the blacklist, bob can list again, and the auction gets ID
        // 1 because no auction was listed before.
        assertShown(run("bob /ah 1 5"), "[bob] Auction listed (ID 1)");
    }
}
