/*
 * Uses the Shop screen's tabs (Market, Orders, Bids, Server Shop and the My views) through the
 * host's local client. row(i) clicks a row's action button, optionally with shift or ctrl. Each
 * test checks chat replies, drawn text, inventories, mailbox counts and balances. Rows are listed
 * newest first, which is why tests name their target rows by creation order.
 */
package com.jalvedex.econmc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.econmc.data.MarketOrdersSavedData;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The Shop screen as the host's local client uses it (jobs 21, 24, 27, 31). */
class ShopScreenTest extends ScreenTestSupport {

    @Test
    void shopOpensFilledAndMarketRowsAreBoughtAndCancelled() { // job 31
        // Setting the time format to decimal makes listing ages render as "1.0h" instead of
        // another style.
        run("join alice", "join bob", "/eco give alice 1000", "give bob minecraft:stone 20", "bob /ah 20 300",
                "give alice minecraft:wheat 5", "alice /ah 5 20", "alice /shop format time decimal");
        List<String> out = run("alice /shop", "screen");
        assertShown(out, "(screen) Shop");
        assertShown(out, "\"Market  •  Balance $1,000\"");
        assertShown(out, ",176 \"Stone\"");
        assertShown(out, "\"x20  •  1.0h\"");

        // Row 1 is bob's stone at $300, so alice ends at 1000 - 300 = 700 and bob at 300. Under My
        // Listings, row 0 is alice's own wheat, listing ID 2, which is then cancelled.
        out = run(row(1), "screen", "click \"My Listings\"", row(0), "inv alice");
        assertShown(out, "Purchased.");
        assertShown(out, "\"Market  •  Balance $700\"");
        assertShown(out, "Cancelled listing ID 2.");
        assertShown(out, ":20 minecraft:stone");
        assertEquals(700, balance("alice"));
        assertEquals(300, balance("bob"));
        // The stone lands in alice's inventory, while her mailbox holds one entry after the
        // cancel.
        assertEquals(1, mail("alice"));
    }

    @Test
    void anotherPlayerFulfilsAnOrderFromTheOrdersTab() { // job 21
        run("join alice", "join bob", "/eco give bob 500", "bob /order minecraft:diamond 3 200",
                "give alice minecraft:diamond 5", "alice /shop");
        // alice hands over 3 of her 5 diamonds and keeps 2. She is paid bob's $200, leaving bob at
        // 500 - 200 = 300, and bob gets one mailbox entry.
        List<String> out = run("click \"Orders\"", "screen", row(0), "inv alice");
        assertShown(out, "\"Needs x3  •  10d\"");
        assertShown(out, "Order fulfilled.");
        assertShown(out, "0*:2 minecraft:diamond");
        assertEquals(200, balance("alice"));
        assertEquals(300, balance("bob"));
        assertEquals(1, mail("bob"));
    }

    @Test
    void bidsAreOutbidCancelledAndWonFromTheBidsTab() { // job 24
        run("join alice", "join bob", "join carol", "/eco give alice 1000", "/eco give carol 1000",
                "give bob minecraft:diamond 4", "bob /bid 4 100 1 minutes", "alice /shop", "click \"Bids\"");
        // Three backspaces clear the suggested bid so 120 can be typed. Enter submits, and 120 is
        // held from alice: 1000 - 120 = 880.
        assertShown(run(row(0), "key backspace", "key backspace", "key backspace", "type 120", "key enter"), "Bid placed.");
        assertEquals(880, balance("alice"));

        run("client carol", "carol /shop", "click \"Bids\"", row(0), "key backspace", "key backspace", "key backspace", "type 150");
        // carol's 150 outbids alice, who gets her 120 back (1000). carol is charged 150, leaving
        // 850.
        assertShown(run("click \"→\"", "screen"), "\"x4  •  Highest live  •  1m\"");
        assertEquals(1000, balance("alice"));
        assertEquals(850, balance("carol"));

        // 1300 ticks passes the 1-minute end (1200 ticks), so bob is paid the winning 150 and
        // carol is sent the diamonds by mail.
        run("tick 1300");
        assertEquals(150, balance("bob"));
        assertEquals(1, mail("carol"));

        run("give bob minecraft:emerald 2", "bob /bid 2 50", "client bob", "bob /shop", "click \"Bids\"", "click \"My Bids\"");
        // Cancelling his own bid listing from My Bids returns bob's emeralds through the mailbox.
        assertShown(run(row(0)), "Bid listing cancelled.");
        assertEquals(1, mail("bob"));
    }

    @Test
    void serverShopTabTradesWithShiftCtrlAndScan() { // job 27
        run("join alice", "op alice", "/eco give alice 1000", "give alice minecraft:stone", "alice /admin shop sell 5 20 1",
                "give alice minecraft:diamond 10", "hold alice 1", "alice /admin shop buy 30", "hold alice 2",
                "alice /shop", "click \"Server Shop\"");
        // The shift click buys 16 stone at $5 each: 1000 - 80 = 920. With 4 left in stock, the
        // ctrl click asks for more than that and is refused.
        List<String> out = run(row(0, "shift"), row(0, "ctrl"), "screen");
        assertShown(out, "Purchased x16.");
        assertShown(out, "Not enough stock.");
        assertShown(out, "\"Stock 4/20\"");
        assertEquals(920, balance("alice"));

        // After 1200 ticks the stock is back at 20, so one more purchase leaves 19/20 and alice at
        // 915.
        out = run("tick 1200", row(0), "click \"Buy\"", "screen");
        assertShown(out, "Purchased x1.");
        assertShown(out, "\"Stock 19/20\"");

        // With Scan OFF the held slot alone cannot fill the sale. Once scanning is on, the whole
        // inventory counts and 10 diamonds at $30 sell for $300: 915 + 300 = 1215.
        out = run("click \"Sell\"", row(0, "shift"), "click \"Scan OFF\"", row(0, "shift"));
        assertShown(out, "You don't have enough to sell.");
        assertShown(out, "Sold x10 for $300.");
        assertEquals(1215, balance("alice"));
    }

    @Test
    void marketPagingSearchSortAndRowCountFollowTheServerPages() {
        run("join alice", "join bob", "give bob minecraft:stone 50");
        // Five stone listings plus a diamond one make six listings, one more than fit on a 5-row
        // page.
        for (int price : new int[] {50, 40, 60, 30, 70}) run("bob /ah 10 " + price);
        run("give bob minecraft:diamond 3", "bob /ah 3 900", "alice /shop");

        // On page 1 Prev does nothing. Page 2 holds only the oldest listing, at $50, and Next is
        // inactive on this last page.
        List<String> out = run("click \"< Prev\"", "click \"Next >\"", "screen");
        assertShown(out, "(click) 195,270 on ThemedButton \"< Prev\" (inactive)");
        assertShown(out, "\"P2 • 5R\"");
        assertShown(out, ",158 \"$50\"");
        assertShown(out, "\"Next >\" at 230,261 58x18 visible inactive");

        // The search is not applied after 7 ticks; only on the 8th does the page reload, showing
        // the diamond alone.
        out = run("click \"Search\"", "type dia", "tick 7", "screen");
        assertShown(out, ",158 \"$50\"");
        out = run("tick 1", "screen");
        assertShown(out, "\"P1 • 5R\"");
        assertShown(out, ",158 \"$900\"");
        assertNotShown(out, "\"Stone\"");
        // Each view keeps its own query.
        assertShown(run("click \"My Listings\"", "screen"), "EditBox \"Search\" at 359,125 115x18 visible active value \"\"");
        out = run("click \"Market\"", "tick 8", "screen");
        assertShown(out, "value \"dia\"");
        assertNotShown(out, "\"Stone\"");

        run("click \"Search\"", "key backspace", "key backspace", "key backspace", "tick 8");
        // "$" sorts by price so the cheapest ($30) comes first, and "↓" flips the order to put
        // $900 on top.
        assertShown(run("click \"$\"", "screen"), ",158 \"$30\"");
        assertShown(run("click \"↓\"", "screen"), ",158 \"$900\"");
        // Switching to 6 rows fits all six listings on page 1, so Next goes inactive.
        out = run("click \"5R\"", "screen");
        assertShown(out, "\"P1 • 6R\"");
        assertShown(out, "\"$30\"");
        assertShown(out, "\"Next >\" at 230,261 58x18 visible inactive");
    }

    @Test
    void ordersRefuseOwnOrShortFillsAndMyOrdersCancelRefunds() {
        run("join alice", "join bob", "/eco give alice 500", "/eco give bob 500", "alice /order minecraft:diamond 3 200",
                "give bob minecraft:diamond 2", "bob /order minecraft:stone 1 100", "alice /shop", "click \"Orders\"");
        // Row 0 is bob's newer stone order, row 1 alice's own diamond order.
        List<String> out = run(row(1));
        // alice cannot fill her own order.
        assertShown(out, "Order action failed.");
        run("client bob", "bob /shop", "click \"Orders\"");
        // bob holds only 2 of the 3 diamonds asked for, so the fill is refused and he keeps both.
        out = run(row(1), "inv bob");
        assertShown(out, "Order action failed.");
        assertShown(out, "0*:2 minecraft:diamond");
        assertShown(run("click \"My Orders\"", row(0)), "Order cancelled.");
        // Cancelling his $100 stone order refunds bob to 500, while alice's 200 stays reserved
        // (300). Only order 1 remains active.
        assertEquals(500, balance("bob"));
        assertEquals(300, balance("alice"));
        assertEquals(List.of(1L), MarketOrdersSavedData.get(host.server).getActivePage("", 0, 5).stream().map(o -> o.id).toList());
    }

    @Test
    void bidEditorRaisesLowBidsAndTheServerRefusesBadOnes() {
        run("join alice", "join bob", "/eco give alice 150", "give bob minecraft:diamond 2", "bob /bid 1 100",
                "give alice minecraft:emerald", "alice /bid 1 10", "alice /shop", "click \"Bids\"");
        // Row 0: alice's own emerald listing; row 1: bob's diamond at 100.
        assertShown(run(row(0), "key enter"), "Bid action failed.");
        // A typed 5 is below the current 100, so the bid sent is raised. alice pays 101, leaving
        // 150 - 101 = 49.
        assertShown(run(row(1), "key backspace", "key backspace", "key backspace", "type 5", "key enter"), "Bid placed.");
        assertEquals(49, balance("alice"));
        // A second bid on the listing alice already leads is refused, and her balance stays 49.
        assertShown(run(row(1), "key enter"), "Bid action failed.");
        assertEquals(49, balance("alice"));

        // "◷" filters to listings alice is winning, so only bob's diamond remains.
        List<String> out = run("click \"◷\"", "screen");
        assertShown(out, "\"Winning Only  •  Balance $49\"");
        assertShown(out, ",154 \"Diamond\"");
        assertNotShown(out, "\"Emerald\"");
    }

    @Test
    void serverShopSellsUnlimitedStacksButNotOnCreditAndBuysOnlyWhatIsHeld() {
        run("join alice", "op alice", "/eco give alice 100", "give alice minecraft:dirt", "alice /admin shop sell 1 1 0 unlimited",
                "give alice minecraft:emerald", "hold alice 1", "alice /admin shop sell 500 5 0", "give alice minecraft:wheat 10",
                "hold alice 2", "alice /admin shop buy 2", "alice /shop", "click \"Server Shop\"");
        // The dirt row has no stock limit, and the ctrl click buys a full 64 at $1: 100 - 64 = 36.
        // That leaves too little for the $500 emerald on row 1.
        List<String> out = run("screen", row(0, "ctrl"), row(1));
        assertShown(out, "\"Stock ∞\"");
        assertShown(out, "Purchased x64.");
        assertShown(out, "Not enough money.");
        assertEquals(36, balance("alice"));

        // The sale takes only the 10 held wheat at $2 each: 36 + 20 = 56.
        assertShown(run("click \"Sell\"", row(0, "shift"), "inv alice"), "Sold x10 for $20.");
        assertEquals(56, balance("alice"));
    }
}
