/*
 * Client request for one page of active auction house listings, optionally filtered by a text
 * query and ordered by a price sort mode. handle runs as queued server work, processes
 * expirations, fetches the requested page and whether a later page exists, and sends both back as
 * an S2CAuctionPage.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.AuctionHouseSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestAuctionPage {
    /**
     * The ordinal is sent over the wire, so constant order must match on both sides.
     */
    public enum SortMode {
        NONE,
        CHEAPEST,
        EXPENSIVE
    }

    public final int page;
    public final String query;
    public final SortMode sortMode;
    public final int pageSize;

    public C2SRequestAuctionPage(int page, String query, SortMode sortMode, int pageSize) {
        this.page = page;
        this.query = query == null ? "" : query;
        this.sortMode = sortMode == null ? SortMode.NONE : sortMode;
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    /**
     * The shorter constructors fill in, as arguments are dropped, a page size of 5, then NONE
     * sorting, then an empty query.
     */
    public C2SRequestAuctionPage(int page, String query, SortMode sortMode) {
        this(page, query, sortMode, 5);
    }

    public C2SRequestAuctionPage(int page, String query) {
        this(page, query, SortMode.NONE, 5);
    }

    public C2SRequestAuctionPage(int page) {
        this(page, "", SortMode.NONE, 5);
    }

    public static void encode(C2SRequestAuctionPage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.page);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.sortMode.ordinal());
        buf.m_130130_(msg.pageSize);
    }

    public static C2SRequestAuctionPage decode(FriendlyByteBuf buf) {
        int page = buf.readInt();
        String q = buf.m_130136_(64);
        // The range check keeps an out-of-range number from indexing past values().
        int ord = buf.m_130242_();
        // Unknown ordinals fall back to NONE
        SortMode mode = SortMode.NONE;
        if (ord >= 0 && ord < SortMode.values().length) {
            mode = SortMode.values()[ord];
        }
        // The page size comes after the sort mode, matching encode; the constructor clamps it to
        // 1..32.
        int pageSize = buf.m_130242_();
        return new C2SRequestAuctionPage(page, q, mode, pageSize);
    }

    public static void handle(C2SRequestAuctionPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
            ah.processExpirations(server);
            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
            List<AuctionHouseSavedData.Listing> listings = ah.getActiveListingsPageFilteredSorted(msg.query, msg.sortMode, msg.page, pageSize);
            // Uses the same query, sort and size as the page fetch so the flag refers to the same
            // ordering.
            boolean hasMore = ah.hasMoreAfterPageFilteredSorted(msg.query, msg.sortMode, msg.page, pageSize);
            ModNetworking.sendToPlayer(player, S2CAuctionPage.fromListings(msg.page, listings, hasMore));
        });
        ctx.get().setPacketHandled(true);
    }
}
