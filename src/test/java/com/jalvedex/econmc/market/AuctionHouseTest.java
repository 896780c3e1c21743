/*
 * Tests the auction house end to end through typed commands: listing from the hand or by scanning
 * the inventory, paged listings with clickable pager links, buying, cancelling, expiry and
 * operator tools. Each test checks the shown text, the balances and the saved auction data. A
 * helper runs a command through a command source of its own that captures the clickable text, so
 * the tests can check which command each link runs.
 */
package com.jalvedex.econmc.market;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.data.AuctionHouseSavedData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Jobs 14-19 and 29: the auction house commands, and the money and item flows under them. */
class AuctionHouseTest extends HostTestSupport {

    /**
     * Reads the auction data saved on the running host so that tests can check listings directly.
     */
    private AuctionHouseSavedData ah() {
        return AuctionHouseSavedData.get(host.server);
    }

    /** Runs a player's command and returns label -> command of every clickable text it showed. */
    private Map<String, String> links(String name, String command) throws Exception {
        Map<String, String> out = new HashMap<>();
        // This source runs as the named player at permission level 0. Its override gets each
        // message supplier and collects the clickable parts instead of showing the message.
        CommandSourceStack src = new CommandSourceStack(host.server, host.player(name), name, 0) {
            @Override
            public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
                collect(message.get(), out);
            }
        };
        // The command is given without a leading slash because the dispatcher parses it directly.
        host.server.dispatcher.execute(command, src);
        return out;
    }

    /**
     * Walks the component tree depth first. When a label repeats, as [Buy] does on every row, the
     * map keeps the last one found.
     */
    private static void collect(Component c, Map<String, String> out) {
        ClickEvent click = c.getStyle().getClickEvent();
        if (click != null) out.put(c.getText(), click.getValue());
        for (Component s : c.getSiblings()) collect(s, out);
    }

    @Test
    void ahListsTheHeldItemOrScansTheInventory() {
        // 70 diamonds fill slot 0 with 64 and slot 1 with 6. Listing 5 from the hand leaves 59, so
        // asking for 60 is refused.
        run("join alice", "give alice minecraft:diamond 70");
        // The scan takes 62 from 59 + 6 = 65 and leaves 3 in slot 1. "2 hours" becomes 120m. The
        // last scan is refused because the main hand is now empty.
        List<String> shown = run("alice /ah 5 100", "alice /ah 60 1", "alice /ah 62 100 2 hours scan", "alice /ah 1 1 scan", "inv alice");
        assertShown(shown, "[alice] Auction listed (ID 1): x5 for $100 total, 60m (max 90d).");
        assertShown(shown, "[alice] You only have 59 in your main hand.");
        assertShown(shown, "[alice] Auction listed (ID 2): x62 for $100 total, 120m (max 90d).");
        assertShown(shown, "[alice] Hold the exact item you want to auction in your main hand.");
        assertShown(shown, "(inventory) 1:3 minecraft:diamond");
        assertEquals(62, ah().getListing(2).qty);
        // After switching to slot 1 with its 3 diamonds, a scan for 4 is refused and the total
        // found is named.
        assertShown(run("hold alice 1", "alice /ah 4 1 scan"), "You only have 3 total matching item(s) in your inventory.");
    }

    @Test
    void listingsArePagedWithPagerLinksThatRunTheSameForm() throws Exception {
        run("join alice", "join bob", "give alice minecraft:diamond 11");
        // Creates 11 one-diamond listings, each priced at its own ID.
        for (int i = 1; i <= 11; i++) run("alice /ah 1 " + i);

        List<String> page1 = run("bob /listings");
        assertShown(page1, "[bob] #11 | x1 Diamond | $11 | [Buy]");
        // Page 1 starts with the newest listing, #11, and #1 falls onto page 2.
        assertNotShown(page1, "#1 |");
        // Pager links repeat the form the player typed: /listings gives "/listings 2". Page 1 has
        // no Prev link, and page 2, the last page, has no Next link.
        assertEquals(Map.of("[Next >]", "/listings 2"), withoutBuy(links("bob", "listings")));
        assertEquals(Map.of("[< Prev]", "/shop au_list 1"), withoutBuy(links("bob", "shop au_list 2")));
        // Page 2 holds only listing #1, so its single Buy link runs au_buy 1.
        assertEquals("/shop au_buy 1", links("bob", "shop listings 2").get("[Buy]"));

        assertShown(run("bob /listings 2"), "[bob] #1 | x1 Diamond | $1 | [Buy]");
        assertShown(run("bob /shop listings 3"), "[bob] No active auction listings on page 3.");
    }

    private static Map<String, String> withoutBuy(Map<String, String> links) {
        links.remove("[Buy]");
        return links;
    }

    @Test
    void buyingPaysTheSellerWhoIsToldByToastAtOnceOrAtNextLogin() {
        run("join alice", "join bob", "/eco give bob 500", "give alice minecraft:diamond 10", "alice /ah 4 150", "alice /ah 2 60");

        // Bob pays the 150 total, so his 500 becomes 350 and alice gets 150 at once, with a toast
        // because she is online.
        List<String> shown = run("bob /shop au_buy 1");
        assertShown(shown, "[bob] Purchased auction ID 1.");
        assertShown(shown, "[alice] (toast) Auction sold: Diamond +$150");
        List<String> after = run("inv bob", "bob /bal", "alice /bal");
        assertShown(after, "[bob] (inventory) 0*:4 minecraft:diamond");
        assertShown(after, "[bob] Balance: $350");
        assertShown(after, "[alice] Balance: $150");
        assertNull(ah().getListing(1));

        run("leave alice");
        // Alice is offline, so this sale raises no toast now. It is shown once at her next login
        // and not again after that.
        assertNotShown(run("bob /shop au_buy 2"), "(toast)");
        assertShown(run("join alice"), "[alice] (toast) Auction sold: Diamond +$60");
        // 150 + 60 = 210, while bob goes from 350 to 290.
        assertShown(run("alice /bal"), "[alice] Balance: $210");
        assertShown(run("bob /bal"), "[bob] Balance: $290");
        assertNotShown(run("leave alice", "join alice"), "(toast)");
    }

    @Test
    void purchaseIsRefusedForOwnListingShortFundsAndBlacklistedItems() {
        // Alice is made an operator only so that she can use the blacklist command later.
        run("join alice", "join bob", "op alice", "/eco give bob 100", "/eco give alice 500", "give alice minecraft:diamond 10", "alice /ah 4 150");

        // Buying your own listing is refused, and no money moves.
        assertShown(run("alice /shop au_buy 1"), "[alice] Could not buy auction");
        assertShown(run("alice /bal"), "[alice] Balance: $500");
        // Bob's 100 is short of the 150 price, so he keeps his balance.
        assertShown(run("bob /shop au_buy 1", "bob /bal"), "[bob] Balance: $100");
        assertShown(run("bob /shop au_buy 9"), "[bob] Could not buy auction");
        assertEquals(AuctionHouseSavedData.Status.ACTIVE, ah().getListing(1).status);

        // With 200 bob can now afford the listing, so the refusal below comes from the blacklist
        // alone. The listing stays and bob is not charged.
        run("/eco give bob 100", "alice /admin shop blacklist add");
        assertShown(run("bob /shop au_buy 1"), "That item is blacklisted and can no longer be bought.");
        assertShown(run("bob /bal"), "[bob] Balance: $200");
        assertNotNull(ah().getListing(1));
    }

    @Test
    void ownListingsAreShownAndCancelledBackThroughTheMailbox() {
        run("join alice", "join bob", "give alice minecraft:diamond 10", "give bob minecraft:emerald 1",
                "alice /ah 3 10", "alice /ah 2 20", "bob /ah 1 5");

        // Both command forms show only the caller's own listings, so bob's emerald never appears.
        for (String cmd : List.of("alice /shop my_listings", "alice /listings mine")) {
            List<String> mine = run(cmd);
            assertShown(mine, "[alice] #1 | x3 Diamond | $10 | [Cancel]");
            assertShown(mine, "[alice] #2 | x2 Diamond | $20 | [Cancel]");
            assertNotShown(mine, "Emerald");
        }
        // Only the seller can cancel, and a second cancel of the same ID fails because the listing
        // is gone.
        assertShown(run("bob /shop au_cancel 1"), "[bob] Could not cancel");
        assertShown(run("alice /shop au_cancel 1"), "[alice] Cancelled listing ID 1. Item sent to /mail claim.");
        assertShown(run("alice /shop au_cancel 1"), "[alice] Could not cancel");
        assertEquals(1, mail("alice"));
        assertNotShown(run("alice /listings mine"), "#1 |");
        // 10 − 3 − 2 = 5 diamonds stay in the hand, and the 3 claimed from the mailbox bring the
        // stack to 8.
        assertShown(run("alice /mail claim", "inv alice"), "(inventory) 0*:8 minecraft:diamond");
    }

    @Test
    void unsoldListingsExpireInTheTickSweepToTheSellersMailbox() {
        run("join alice", "give alice minecraft:diamond 10", "alice /ah 3 10 1 minutes");
        // One minute is 1200 ticks at 20 ticks per second, so at 1100 ticks the listing is still
        // active and nothing has been mailed.
        run("tick 1100");
        assertNotNull(ah().getListing(1));
        assertEquals(0, mail("alice"));
        // By 1300 ticks the tick sweep has expired the listing and sent its 3 diamonds to the
        // seller's mailbox. With the 7 still held, the claim makes 10.
        List<String> shown = run("tick 200");
        assertNull(ah().getListing(1));
        assertShown(shown, "[alice] (toast) Mailbox: You received a new item. x1");
        assertShown(run("alice /mail claim", "inv alice"), "(inventory) 0*:10 minecraft:diamond");
    }

    @Test
    void timeFormatIsStoredAndSyncedToTheShopScreen() {
        run("join alice", "join bob");
        assertShown(run("alice /shop format time long"), "[alice] Auction time format set to: long");
        assertEquals("long", ClientState.getAuctionTimeFormat());
        // Bob's choice is not written into ClientState, which keeps alice's "long".
        run("bob /shop format time decimal");
        assertEquals("long", ClientState.getAuctionTimeFormat());

        restart();
        // After the restart bob's setting is read back from his player data, and opening /shop
        // sends it to the client.
        run("join bob", "bob /shop");
        assertEquals("decimal", ClientState.getAuctionTimeFormat());
        assertEquals("decimal", host.player("bob").getPersistentData().m_128461_("econmc_time_format"));
    }

    @Test
    void operatorsListInspectAndCancelAnyAuction() {
        // Bob leaves, so the operator commands below act on a listing whose seller is offline.
        run("join alice", "join bob", "op alice", "give bob minecraft:diamond 5", "bob /ah 2 5", "leave bob");

        assertShown(run("alice /admin auction list"), "[alice] #1 | x2 Diamond | $5 | Seller: bob | [Info] [Cancel]");
        List<String> info = run("alice /admin auction info 1");
        assertShown(info, "[alice] Creator: bob (");
        assertShown(info, "[alice] Expires in: 1h 0m");
        assertShown(run("alice /admin auction creator 1"), "[alice] Listing #1 was created by bob (");
        // "owner" gives the same answer as "creator".
        assertShown(run("alice /admin auction owner 1"), "[alice] Listing #1 was created by bob (");
        assertShown(run("alice /admin auction cancel 1"), "[alice] Cancelled auction ID 1 (Diamond). Item returned to seller mailbox.");
        assertShown(run("alice /admin auction info 1"), "[alice] No active listing found with ID 1.");
        // After the cancel, info says there is no active listing and a second cancel finds no
        // listing at all.
        assertShown(run("alice /admin auction cancel 1"), "[alice] No listing found with ID 1.");

        run("join bob");
        assertEquals(1, mail("bob"));
        // A non-operator does not get the admin command at all.
        assertShown(run("bob /admin auction list"), "[bob] Unknown or incomplete command");
    }
}
