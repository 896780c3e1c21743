/*
 * Client request that either places a bid on a bid-market listing or, when mine is set, cancels
 * one of the sender's own bid listings, then replies with the outcome and a refreshed page. page,
 * query and pageSize describe the list the client is viewing, so the server can resend that same
 * page after the change. handle processes expirations first, refuses blacklisted items for bids,
 * runs tryCancel or placeBid, and then sends the result text, the player's balance and the page.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SPlaceBid {
    public final long listingId;
    public final long amount;
    public final int page;
    /**
     * True means cancel one of the sender's own listings and reply with the sender's list; false
     * means bid and reply with the public list.
     */
    public final boolean mine;
    public final String query;
    public final int pageSize;

    public C2SPlaceBid(long listingId, long amount, int page, boolean mine, String query, int pageSize) {
        this.listingId = listingId;
        this.amount = amount;
        this.page = page;
        this.mine = mine;
        this.query = query == null ? "" : query;
        // Clamped to 1..32: for example 0 becomes 1 and 100 becomes 32.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    /**
     * Uses a page size of 5.
     */
    public C2SPlaceBid(long listingId, long amount, int page, boolean mine, String query) {
        this(listingId, amount, page, mine, query, 5);
    }

    public static void encode(C2SPlaceBid msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.listingId);
        buf.writeLong(msg.amount);
        buf.writeInt(msg.page);
        buf.writeBoolean(msg.mine);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize);
    }

    public static C2SPlaceBid decode(FriendlyByteBuf buf) {
        // Reads the fields in the order encode writes them, relying on Java's left-to-right
        // argument evaluation.
        return new C2SPlaceBid(buf.readLong(), buf.readLong(), buf.readInt(), buf.readBoolean(), buf.m_130136_(64), buf.m_130242_());
    }

    public static void handle(C2SPlaceBid msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            MarketBidsSavedData data = MarketBidsSavedData.get(server);
            // Expirations run before any lookup so the listing check and the returned page both
            // reflect them.
            data.processExpirations(server);
            // The blacklist check guards only bidding; cancelling your own listing skips it.
            if (!msg.mine) {
                MarketBidsSavedData.BidListing listing = data.getListing(msg.listingId);
                // An unknown listing id skips this check and is left for placeBid to reject.
                if (listing != null && ShopBlacklistSavedData.get(server).isBlacklisted(listing.template)) {
                    ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("That item is blacklisted from bidding.")));
                    // Even on refusal the balance and the current public page are resent so the
                    // GUI stays in step.
                    ModNetworking.sendToPlayer(player, new S2CBalanceSync(BalanceSavedData.get(server).get(player.m_20148_())));
                    int pageSize = Math.max(1, Math.min(32, msg.pageSize));
                    List<MarketBidsSavedData.BidListing> list = data.getActivePage(msg.query, msg.page, pageSize);
                    boolean more = data.hasMore(msg.query, msg.page, pageSize);
                    ModNetworking.sendToPlayer(player, S2CBidsPage.fromListings(false, msg.page, list, more));
                    return;
                }
            }

            // Both calls report only a boolean, so every failure gets the same generic message.
            boolean ok = msg.mine ? data.tryCancel(server, player.m_20148_(), msg.listingId) : data.placeBid(server, player, msg.listingId, msg.amount);
            ModNetworking.sendToPlayer(player, new S2CShopActionResult(ok, ok ? Component.m_237113_(msg.mine ? "Bid listing cancelled." : "Bid placed.") : Component.m_237113_("Bid action failed.")));
            ModNetworking.sendToPlayer(player, new S2CBalanceSync(BalanceSavedData.get(server).get(player.m_20148_())));

            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
            // The reply page follows the mode: the sender's own active listings when mine is set,
            // otherwise the public active listings, both filtered by query.
            if (msg.mine) {
                List<MarketBidsSavedData.BidListing> list = data.getMyActivePage(player.m_20148_(), msg.query, msg.page, pageSize);
                boolean more = data.hasMoreMy(player.m_20148_(), msg.query, msg.page, pageSize);
                ModNetworking.sendToPlayer(player, S2CBidsPage.fromListings(true, msg.page, list, more));
            } else {
                List<MarketBidsSavedData.BidListing> list = data.getActivePage(msg.query, msg.page, pageSize);
                boolean more = data.hasMore(msg.query, msg.page, pageSize);
                ModNetworking.sendToPlayer(player, S2CBidsPage.fromListings(false, msg.page, list, more));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
