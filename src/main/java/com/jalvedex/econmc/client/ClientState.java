/*
 * Static client-side state for the shop screens: the last balance set, the selected main section,
 * and, for the auction, orders, bids and server shop tabs, the current page of entries with its
 * page index and a more-pages flag. Auction, orders and bids each keep a second, personal page
 * beside the global one, plus a flag for which view is active, so switching views does not lose
 * the other page. Page setters replace a whole page at once, while getters hand back the stored
 * lists. The time format and mailbox count are normalized when stored, so readers get only known
 * values.
 */
package com.jalvedex.econmc.client;

import java.util.ArrayList;
import java.util.List;

public class ClientState {
    /**
     * Starts at 0 and holds whatever value was last passed to setBalance.
     */
    private static long balance = 0;

    public static long getBalance() {
        return balance;
    }

    public static void setBalance(long bal) {
        balance = bal;
    }

    /** Which top-level left tab is selected. */
    public enum MainSection {
        MARKET,
        ORDERS,
        BIDS,
        SERVER_SHOP
    }

    private static MainSection mainSection = MainSection.MARKET;

    public static MainSection getMainSection() {
        return mainSection;
    }

    public static void setMainSection(MainSection section) {
        // A null section falls back to MARKET, so getMainSection never returns null.
        mainSection = section == null ? MainSection.MARKET : section;
    }

    // -------------------------
    // AUCTION HOUSE (player listings)
    // -------------------------

    private static final List<AuctionClientEntry> auctionPage = new ArrayList<>();
    private static int auctionPageIndex = 0;
    private static boolean auctionHasMore = false;

    /**
     * Returns the live backing list, not a copy, so changes made by a caller alter the stored
     * page.
     */
    public static List<AuctionClientEntry> getAuctionPage() {
        return auctionPage;
    }

    public static int getAuctionPageIndex() {
        return auctionPageIndex;
    }

    public static boolean getAuctionHasMore() {
        return auctionHasMore;
    }

    /**
     * Clears and refills the same list instance, so a reference taken earlier from getAuctionPage
     * sees the new page. Entries must not be null, because addAll would throw after the old page
     * has already been cleared.
     */
    public static void setAuctionPage(int pageIndex, List<AuctionClientEntry> entries, boolean hasMore) {
        auctionPageIndex = pageIndex;
        auctionPage.clear();
        auctionPage.addAll(entries);
        auctionHasMore = hasMore;
    }

    // false = Auction House tab, true = My Listings tab (client-local only)
    private static boolean viewingMyListings = false;

    public static boolean isViewingMyListings() {
        return viewingMyListings;
    }

    public static void setViewingMyListings(boolean v) {
        viewingMyListings = v;
    }

    // "My Listings" has its own paging + storage so switching tabs doesn't overwrite the Auction House page.
    private static int myPageIndex = 0;
    private static boolean myHasMore = false;
    /**
     * Starts as an immutable empty list. Unlike the other page setters, setMyAuctionPage stores
     * the caller's list itself rather than copying into a fixed list.
     */
    private static List<AuctionClientEntry> myEntries = List.of();

    public static int getMyPageIndex() {
        return myPageIndex;
    }

    public static boolean getMyHasMore() {
        return myHasMore;
    }

    public static List<AuctionClientEntry> getMyEntries() {
        return myEntries;
    }

    /**
     * Keeps the given reference, so later changes to the caller's list show through getMyEntries,
     * and a null list is stored as it is.
     */
    public static void setMyAuctionPage(int page, List<AuctionClientEntry> entries, boolean hasMore) {
        myPageIndex = page;
        myEntries = entries;
        myHasMore = hasMore;
    }

    // -------------------------
    // ORDERS TAB (buy orders)
    // -------------------------

    private static boolean viewingMyOrders = false; // orders: global vs mine
    /**
     * The global and personal order views each have their own index, more-flag and list, so paging
     * one view leaves the other untouched.
     */
    private static int ordersPageIndex = 0;
    private static boolean ordersHasMore = false;
    private static final List<MarketOrderClientEntry> ordersPage = new ArrayList<>();

    private static int myOrdersPageIndex = 0;
    private static boolean myOrdersHasMore = false;
    private static final List<MarketOrderClientEntry> myOrdersPage = new ArrayList<>();

    public static boolean isViewingMyOrders() {
        return viewingMyOrders;
    }

    public static void setViewingMyOrders(boolean v) {
        viewingMyOrders = v;
    }

    public static int getOrdersPageIndex() {
        return ordersPageIndex;
    }

    public static boolean getOrdersHasMore() {
        return ordersHasMore;
    }

    public static List<MarketOrderClientEntry> getOrdersPage() {
        return ordersPage;
    }

    public static int getMyOrdersPageIndex() {
        return myOrdersPageIndex;
    }

    public static boolean getMyOrdersHasMore() {
        return myOrdersHasMore;
    }

    public static List<MarketOrderClientEntry> getMyOrdersPage() {
        return myOrdersPage;
    }

    /**
     * Same clear-then-copy rule as setAuctionPage: the list instance is reused, and null entries
     * throw only after the clear.
     */
    public static void setOrdersPage(int page, List<MarketOrderClientEntry> entries, boolean hasMore) {
        ordersPageIndex = page;
        ordersPage.clear();
        ordersPage.addAll(entries);
        ordersHasMore = hasMore;
    }

    public static void setMyOrdersPage(int page, List<MarketOrderClientEntry> entries, boolean hasMore) {
        myOrdersPageIndex = page;
        myOrdersPage.clear();
        myOrdersPage.addAll(entries);
        myOrdersHasMore = hasMore;
    }

    // -------------------------
    // BIDS TAB
    // -------------------------

    private static boolean viewingMyBids = false; // bids: global vs mine
    /**
     * The bids tab mirrors the orders tab, with separate global and personal page state.
     */
    private static int bidsPageIndex = 0;
    private static boolean bidsHasMore = false;
    private static final List<MarketBidClientEntry> bidsPage = new ArrayList<>();

    private static int myBidsPageIndex = 0;
    private static boolean myBidsHasMore = false;
    private static final List<MarketBidClientEntry> myBidsPage = new ArrayList<>();

    public static boolean isViewingMyBids() {
        return viewingMyBids;
    }

    public static void setViewingMyBids(boolean v) {
        viewingMyBids = v;
    }

    public static int getBidsPageIndex() {
        return bidsPageIndex;
    }

    public static boolean getBidsHasMore() {
        return bidsHasMore;
    }

    public static List<MarketBidClientEntry> getBidsPage() {
        return bidsPage;
    }

    public static int getMyBidsPageIndex() {
        return myBidsPageIndex;
    }

    public static boolean getMyBidsHasMore() {
        return myBidsHasMore;
    }

    public static List<MarketBidClientEntry> getMyBidsPage() {
        return myBidsPage;
    }

    public static void setBidsPage(int page, List<MarketBidClientEntry> entries, boolean hasMore) {
        bidsPageIndex = page;
        bidsPage.clear();
        bidsPage.addAll(entries);
        bidsHasMore = hasMore;
    }

    public static void setMyBidsPage(int page, List<MarketBidClientEntry> entries, boolean hasMore) {
        myBidsPageIndex = page;
        myBidsPage.clear();
        myBidsPage.addAll(entries);
        myBidsHasMore = hasMore;
    }

    // -------------------------
    // SERVER SHOP TAB
    // -------------------------

    private static boolean viewingServerShop = false;
    private static boolean serverShopViewingSell = true; // true=SELL (player buys), false=BUY (player sells)
    private static boolean serverShopScanInventory = false;

    /**
     * Filled by setServerShopPage in place, like the auction page, so any held reference stays
     * current.
     */
    private static final List<ServerShopClientEntry> serverShopPage = new ArrayList<>();
    private static int serverShopPageIndex = 0;
    private static boolean serverShopHasMore = false;

    public static boolean isViewingServerShop() {
        return viewingServerShop;
    }

    public static void setViewingServerShop(boolean v) {
        viewingServerShop = v;
    }

    public static boolean isServerShopViewingSell() {
        return serverShopViewingSell;
    }

    public static void setServerShopViewingSell(boolean v) {
        serverShopViewingSell = v;
    }

    public static boolean getServerShopScanInventory() {
        return serverShopScanInventory;
    }

    public static void setServerShopScanInventory(boolean v) {
        serverShopScanInventory = v;
    }

    public static List<ServerShopClientEntry> getServerShopPage() {
        return serverShopPage;
    }

    public static int getServerShopPageIndex() {
        return serverShopPageIndex;
    }

    public static boolean getServerShopHasMore() {
        return serverShopHasMore;
    }

    public static void setServerShopPage(int pageIndex, List<ServerShopClientEntry> entries, boolean hasMore) {
        serverShopPageIndex = pageIndex;
        serverShopPage.clear();
        serverShopPage.addAll(entries);
        serverShopHasMore = hasMore;
    }

    // -------------------------
    // TIME FORMAT SYNC
    // -------------------------

    private static String auctionTimeFormat = "short";

    /**
     * Lowercases the stored value again and maps anything other than short, decimal or long to
     * short. For example, "LONG" yields "long" and "minutes" yields "short".
     */
    public static String getAuctionTimeFormat() {
        if (auctionTimeFormat == null) return "short";
        String s = auctionTimeFormat.toLowerCase();
        return switch (s) {
            case "short", "decimal", "long" -> s;
            default -> "short";
        };
    }

    /**
     * Normalizes before storing, so a null or unknown format becomes short and "Decimal" is stored
     * as "decimal".
     */
    public static void setAuctionTimeFormat(String fmt) {
        if (fmt == null) {
            auctionTimeFormat = "short";
            return;
        }
        String s = fmt.toLowerCase();
        auctionTimeFormat = switch (s) {
            case "short", "decimal", "long" -> s;
            default -> "short";
        };
    }

    // -------------------------
    // MAILBOX STATUS SYNC
    // -------------------------

    private static int mailboxCount = 0;

    public static int getMailboxCount() {
        return mailboxCount;
    }

    public static void setMailboxCount(int count) {
        // Negatives are clamped, so -3 is stored as 0, and hasMailboxItems is then false.
        mailboxCount = Math.max(0, count);
    }

    public static boolean hasMailboxItems() {
        return mailboxCount > 0;
    }
}
