/*
 * Carries a client's request to buy one auction listing by id, together with the page, search
 * text, sort mode and page size the client was viewing. encode and decode handle the fields in the
 * same order, and the constructor replaces a null query or sort and clamps the page size. handle
 * runs on the server work queue: it expires old listings, refuses blacklisted items, attempts the
 * purchase, reports the result and balance, and then resends the listing page built from the
 * stored view settings so the buyer's screen reflects the sale.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.AuctionHouseSavedData;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SBuyAuction {
    public final long id;

    // Refresh context (so after buy, server re-sends the same page/filter/sort)
    public final int page;
    public final String query;
    public final C2SRequestAuctionPage.SortMode sortMode;
    public final int pageSize;

    public C2SBuyAuction(long id, int page, String query, C2SRequestAuctionPage.SortMode sortMode, int pageSize) {
        this.id = id;
        this.page = page;
        this.query = query == null ? "" : query;
        this.sortMode = sortMode == null ? C2SRequestAuctionPage.SortMode.NONE : sortMode;
        // Clamp keeps page size in 1..32, e.g. 0 becomes 1, 100 becomes 32 and 10 stays 10; decode
        // also builds through here, so a client-sent value is clamped too.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    // Shorter forms default to a page size of 5
    public C2SBuyAuction(long id, int page, String query, C2SRequestAuctionPage.SortMode sortMode) {
        this(id, page, query, sortMode, 5);
    }

    public C2SBuyAuction(long id, int page, String query) {
        this(id, page, query, C2SRequestAuctionPage.SortMode.NONE, 5);
    }

    public static void encode(C2SBuyAuction msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.id);
        buf.writeInt(msg.page);
        buf.m_130072_(msg.query, 64);
        // The sort mode travels as its enum ordinal, so reordering the SortMode constants changes
        // what a sent number means.
        buf.m_130130_(msg.sortMode.ordinal());
        buf.m_130130_(msg.pageSize);
    }

    public static C2SBuyAuction decode(FriendlyByteBuf buf) {
        long id = buf.readLong();
        int page = buf.readInt();
        String q = buf.m_130136_(64);

        int ord = buf.m_130242_();
        C2SRequestAuctionPage.SortMode mode = C2SRequestAuctionPage.SortMode.NONE;
        // An ordinal outside the enum's range, such as -1 or one past the last constant, falls
        // back to NONE instead of throwing.
        if (ord >= 0 && ord < C2SRequestAuctionPage.SortMode.values().length) {
            mode = C2SRequestAuctionPage.SortMode.values()[ord];
        }

        int pageSize = buf.m_130242_();
        return new C2SBuyAuction(id, page, q, mode, pageSize);
    }

    public static void handle(C2SBuyAuction msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender and server are read inside the queued task; if either is null the early
        // returns skip every reply.
        ctx.get().enqueueWork(() -> {
            ServerPlayer buyer = ctx.get().getSender();
            if (buyer == null) return;

            MinecraftServer server = buyer.m_20194_();
            if (server == null) return;

            AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
            // Expirations run before the lookup so an expired listing is not treated as buyable.
            ah.processExpirations(server);

            AuctionHouseSavedData.Listing listing = ah.getListing(msg.id);
            // A missing listing skips this check and is left to tryPurchase, which then reports
            // failure.
            if (listing != null && ShopBlacklistSavedData.get(server).isBlacklisted(listing.stack)) {
                ModNetworking.sendToPlayer(buyer, new S2CShopActionResult(false, Component.m_237113_("That item is blacklisted and can no longer be bought.")));
                // The page is still resent after a blacklist refusal so the client view stays
                // current.
                sendAuctionPage(buyer, ah, msg);
                return;
            }

            boolean ok = ah.tryPurchase(server, buyer, msg.id);

            if (!ok) {
                ModNetworking.sendToPlayer(buyer, new S2CShopActionResult(false, Component.m_237113_("Purchase failed (sold/expired/insufficient funds).")));
            } else {
                ModNetworking.sendToPlayer(buyer, new S2CShopActionResult(true, Component.m_237113_("Purchased.")));
                // The balance is only synced on success; a failed purchase sends no balance
                // packet.
                ModNetworking.sendToPlayer(buyer, new S2CBalanceSync(BalanceSavedData.get(server).get(buyer.m_20148_())));
            }

            // Refresh the SAME page/filter/sort
            sendAuctionPage(buyer, ah, msg);
        });

        ctx.get().setPacketHandled(true);
    }

    private static void sendAuctionPage(ServerPlayer buyer, AuctionHouseSavedData ah, C2SBuyAuction msg) {
        // Same 1..32 clamp as the constructor; the listings and hasMore use identical query, sort,
        // page and size so they describe one page.
        int pageSize = Math.max(1, Math.min(32, msg.pageSize));

        List<AuctionHouseSavedData.Listing> listings =
                ah.getActiveListingsPageFilteredSorted(msg.query, msg.sortMode, msg.page, pageSize);
        boolean hasMore =
                ah.hasMoreAfterPageFilteredSorted(msg.query, msg.sortMode, msg.page, pageSize);

        ModNetworking.sendToPlayer(buyer, S2CAuctionPage.fromListings(msg.page, listings, hasMore));
    }
}
