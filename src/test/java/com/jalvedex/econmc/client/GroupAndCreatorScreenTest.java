/*
 * Drives the Group screen, the listing creator and the menu-opening API through the host's local
 * client with clicks, typed text, keys and ticks. It then checks chat lines, screen text drawn at
 * fixed coordinates, and the saved group, auction, bid and order data. Pixel positions such as 420
 * 123 pick member rows, so layout changes move them.
 */
package com.jalvedex.econmc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalvedex.econmc.api.EconMCApi;
import com.jalvedex.econmc.api.EconMCMenuApi;
import com.jalvedex.econmc.data.AuctionHouseSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The Group screen, the listing creator and the menu API (jobs 13, 32, 34). */
class GroupAndCreatorScreenTest extends ScreenTestSupport {

    @Test
    void groupScreenRunsGroupActionsAndRefreshes() { // job 13
        // Enter in the name field creates the group without a button click, and escape then closes
        // the screen.
        List<String> out = run("join alice", "join bob", "/eco give alice 500", "/eco give bob 500", "alice /bal group", "tick",
                "click \"Group name\"", "type Team_A", "key enter", "tick", "key escape", "screen");
        assertShown(out, "Created group \"Team_A\".");
        assertShown(out, "(no screen open)");
        // "1,50" deposits $150, because the comma is dropped and only digits count. alice ends at
        // 500 - 150 = 350.
        out = run("alice /bal group", "tick", "click \"Player name\"", "type bob",
                "click \"Invite Player\"", "bob /bal group accept", "click \"Amount\"", "type 1,50", "key enter",
                "bob /bal group deposit 20", "screen");
        assertShown(out, "Invited bob to Team_A.");
        assertShown(out, "text 406,118 \"bob\"");
        // bob's command deposit of 20 is not shown yet; the screen keeps the $150 snapshot until
        // Refresh asks the server again and shows $170.
        assertShown(out, "text 96,155 \"$150\"");
        assertShown(run("click \"Refresh\"", "screen"), "text 96,155 \"$170\"");
        assertEquals(350, balance("alice"));
        assertEquals(170, GroupBalanceSavedData.get(host.server).getGroupByPlayer(id("bob")).balance);
    }

    @Test
    void groupScreenOffersOnlyWhatTheRankAllows() {
        // bob only has a pending invite here, so the screen offers Accept Invite instead of Create
        // Group.
        run("join alice", "join bob", "/eco give alice 500", "/eco give bob 100", "alice /bal group create Team",
                "alice /bal group invite bob", "client bob", "bob /bal group", "tick");
        // As a plain member, bob gets neither Dismantle nor the withdraw "−" button. "abc" leaves
        // no digits, so the amount counts as non-positive. After three backspaces, "2,5" deposits
        // $25, leaving bob at 75.
        List<String> out = run("click \"Create Group\"", "click \"Accept Invite\"", "tick", "click \"Dismantle\"", "click \"−\"",
                "click \"Amount\"", "type abc", "key enter", "key backspace", "key backspace", "key backspace", "type 2,5", "key enter");
        assertShown(out, "(no visible widget \"Create Group\")");
        assertShown(out, "You joined \"Team\".");
        assertShown(out, "(no visible widget \"Dismantle\")");
        assertShown(out, "(no visible widget \"−\")");
        assertShown(out, "Amount must be positive.");
        assertShown(out, "Deposited $25 into \"Team\".");

        // "↑" appears only once a member row is selected. Selecting the row at y 123 and pressing
        // it promotes bob. After selecting the row at y 104, Kick is not offered.
        out = run("client alice", "alice /bal group", "tick", "click \"↑\"", "click 420 123", "tick", "click \"↑\"",
                "click 420 104", "tick", "click \"Kick\"");
        assertShown(out, "(no visible widget \"↑\")");
        assertShown(out, "bob is now an officer.");
        assertShown(out, "(no visible widget \"Kick\")");

        // As an officer, bob can now withdraw: 75 + 10 = 85.
        assertShown(run("client bob", "bob /bal group", "tick", "click \"Amount\"", "type 10", "click \"−\""), "Used $10 from \"Team\".");
        assertEquals(85, balance("bob"));
    }

    @Test
    void groupScreenDemotesDeniesLeavesAndDismantles() {
        // The row at y 123 is bob's, so "↓" demotes him. Each player then switches the local
        // client to act on their own screen: carol denies, bob leaves, alice dismantles.
        List<String> out = run("join alice", "join bob", "join carol", "alice /bal group create Team", "alice /bal group invite bob",
                "bob /bal group accept", "alice /bal group promote bob", "alice /bal group invite carol", "alice /bal group", "tick",
                "click 420 123", "tick", "click \"↓\"", "client carol", "carol /bal group", "tick", "click \"Deny Invite\"",
                "client bob", "bob /bal group", "tick", "click \"Leave Group\"", "client alice", "alice /bal group", "tick",
                "click \"Dismantle\"");
        assertShown(out, "bob is now a member.");
        assertShown(out, "Invite declined.");
        assertShown(out, "You left \"Team\".");
        assertShown(out, "Dismantled \"Team\"");
        // After dismantling, the leader belongs to no group.
        assertNull(GroupBalanceSavedData.get(host.server).getGroupByPlayer(id("alice")));
    }

    @Test
    void memberListScrollsAndRowButtonsActOnTheMemberInTheSelectedRow() {
        run("join alice", "alice /bal group create Big");
        // Nine joiners plus alice give the group ten members.
        for (int i = 1; i <= 9; i++) run("join b" + i, "alice /bal group invite b" + i, "b" + i + " /bal group accept");
        List<String> out = run("alice /bal group", "tick", "click 420 123", "scroll 450 150 -1", "scroll 450 150 -1",
                "scroll 450 150 -1", "tick", "screen");
        // The list ends at rows 3-10 of 10, so repeated scrolling stops at the last full window of
        // eight.
        assertShown(out, "text 462,255 \"3-10 / 10\"");
        assertShown(out, "text 270,213 \"b3\"");
        assertShown(out, "BigIconButton \"\" at 518,233 20x18 visible inactive");
        // The kick lands on b3, the member the scrolled list now shows at y 213.
        assertShown(run("click \"Kick\""), "Kicked b3.");
        assertNull(GroupBalanceSavedData.get(host.server).getGroupByPlayer(id("b3")));
    }

    @Test
    void createListingButtonOpensTheCreatorForListingsAndOrders() { // job 32
        // Shift-clicking slot 63 moves the 20 stone into the creator. Three backspaces clear the
        // price before typing 250. The Orders tab then searches for diamond, picks the result and
        // sets the amount to 4.
        List<String> out = run("join alice", "/eco give alice 1000", "give alice minecraft:stone 20", "alice /shop",
                "click \"Create Listing\"", "slot 63 shift", "click \"Price\"", "key backspace", "key backspace", "key backspace",
                "type 250", "click \"Create Listing\"", "click \"Orders\"", "click \"Search Items\"", "type diamond", "click 164 136",
                "click \"Amount\"", "key backspace", "type 4", "click \"Create Order\"");
        assertShown(out, "(screen) Create Listing");
        assertShown(out, "Created auction listing #1.");
        assertShown(out, "Created order #1.");
        AuctionHouseSavedData.Listing listing = AuctionHouseSavedData.get(host.server).getListing(1);
        assertEquals(List.of(20, 250), List.of(listing.qty, listing.price));
        MarketOrdersSavedData.Order order = MarketOrdersSavedData.get(host.server).getOrder(1);
        // The order's reserved money is the 250 still in the price field, taken from alice at
        // creation: 1000 - 250 = 750. The listing itself cost nothing.
        assertEquals("minecraft:diamond x4 $250", order.template.m_41720_() + " x" + order.qty + " $" + order.reservedMoney);
        assertEquals(750, balance("alice"));
    }

    @Test
    void creatorRefusesMixedItemsKeepsDigitsCapsBidsAndReturnsItemsOnClose() {
        run("join alice", "give alice minecraft:stone 5", "give alice minecraft:dirt 3", "alice /shop", "click \"Create Listing\"");
        // Stone and dirt together make the creator refuse, so the create button turns inactive
        // with a tooltip.
        List<String> out = run("slot 63 shift", "slot 64 shift", "click \"Create Listing\"", "screen");
        assertShown(out, "\"Mixed item types\"");
        assertShown(out, "tooltip 408,258 \"Use one exact item type.\"");
        assertShown(out, "\"Create Listing\" at 340,248 136x20 visible inactive");

        // Shift-clicking slot 1 clears the mix so only one item type remains. "abc" adds no
        // digits, so the starting bid stays 100.
        out = run("slot 1 shift", "click \"Price\"", "type abc", "click \"Bidding\"", "click \"Duration\"", "key backspace",
                "type 30", "click \"Day\"", "click \"Create Listing\"");
        assertShown(out, "Created bid listing #1.");
        MarketBidsSavedData.BidListing bid = MarketBidsSavedData.get(host.server).getListing(1);
        assertEquals(100, bid.currentBid);
        // The typed 30-day duration ends up exactly 7 days ahead: 7 × 24 × 60 × 60 × 20 =
        // 12,096,000 ticks.
        assertEquals(7L * 24 * 60 * 60 * 20, bid.expiresAtTick - host.server.m_129783_().m_46467_());

        // Closing the creator hands back what it still held, so the 3 dirt are in alice's
        // inventory again.
        out = run("slot 71 shift", "click \"Close\"", "screen", "inv alice");
        assertShown(out, "(no screen open)");
        assertShown(out, ":3 minecraft:dirt");
    }

    @Test
    void orderTabLocksSlotsSearchesItemsAndRefusesUnpaidOrders() {
        run("join alice", "/eco give alice 50", "give alice minecraft:stone 5", "alice /shop", "click \"Create Listing\"",
                "click \"Orders\"");
        // On the Orders tab the inventory slots are locked, and without a chosen item the create
        // button explains why it is inactive.
        List<String> out = run("slot 63", "click \"Create Order\"", "screen");
        assertShown(out, "(slot 63 is not active)");
        assertShown(out, "tooltip 387,278 \"Select an item first.\"");
        // Only one search result is drawn for "emer", so nothing appears in the next cell at
        // 174,128.
        out = run("click \"Search Items\"", "type emer", "click 164 136", "click \"Amount\"", "key backspace", "type 3", "screen",
                "click \"Create Order\"");
        assertShown(out, "item 156,128 1 x Emerald");
        assertNotShown(out, "item 174,128");
        assertShown(out, "\"Unit: $33 each\"");
        // alice holds $50, and the order's total is more than that. The server refuses, her money
        // stays untouched and no order #1 exists.
        assertShown(out, "Not enough money.");
        assertEquals(50, balance("alice"));
        assertNull(MarketOrdersSavedData.get(host.server).getOrder(1));
    }

    @Test
    void otherModsOpenTheScreensThroughTheApi() { // job 34
        // bob's listing of 5 stone at $70 gives alice's shop a row to show.
        run("join alice", "join bob", "/eco give alice 40", "give bob minecraft:stone 5", "bob /ah 5 70");
        EconMCMenuApi.openShop(host.player("alice"));
        List<String> out = run("screen");
        assertShown(out, "(screen) Shop");
        assertShown(out, "\"Market  •  Balance $40\"");
        assertShown(out, ",158 \"$70\"");

        EconMCMenuApi.openGroupMenu(host.player("alice"));
        // openGroupMenu sends the sender's personal balance along with the group state.
        assertShown(run("screen"), "text 96,49 \"Personal $40\"");
        EconMCMenuApi.openListingCreator(host.player("alice"));
        assertShown(run("screen"), "screen ListingCreatorScreen \"Create Listing\"");
        // The same screens also open through EconMCApi; the check only needs the screen title in
        // the output.
        EconMCApi.openShop(host.player("alice"));
        assertShown(run(), "(screen) Shop");
        EconMCApi.openGroupMenu(host.player("alice"));
        assertShown(run(), "(screen) Group Control");
    }
}
