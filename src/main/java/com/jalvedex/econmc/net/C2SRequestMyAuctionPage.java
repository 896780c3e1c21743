/*
 * Client request for one page of the sender's own active auction house listings, filtered by a
 * text query. The message names no player; the owner comes from the network sender. The server
 * processes expirations, fetches the page and a has-more flag, and replies with an S2CAuctionPage.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.AuctionHouseSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestMyAuctionPage {
    public final int page;
    public final String query;
    public final int pageSize;

    public C2SRequestMyAuctionPage(int page, String query, int pageSize) {
        this.page = page;
        this.query = query == null ? "" : query;
        // Clamped to 1..32, so a size of 0 asks for 1 per page.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    public C2SRequestMyAuctionPage(int page, String query) {
        this(page, query, 5);
    }

    /**
     * Asks for the given page with an empty query and 5 per page.
     */
    public C2SRequestMyAuctionPage(int page) {
        this(page, "", 5);
    }

    public static void encode(C2SRequestMyAuctionPage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.page);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize);
    }

    public static C2SRequestMyAuctionPage decode(FriendlyByteBuf buf) {
        int page = buf.readInt();
        String q = buf.m_130136_(64);
        // The page size is read last, matching encode.
        int pageSize = buf.m_130242_();
        return new C2SRequestMyAuctionPage(page, q, pageSize);
    }

    public static void handle(C2SRequestMyAuctionPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
            // Expirations run before the page is built so it reflects them.
            ah.processExpirations(server);
            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
            List<AuctionHouseSavedData.Listing> listings = ah.getMyActiveListingsPageFiltered(player.m_20148_(), msg.query, msg.page, pageSize);
            // Takes the same owner, query and size as the page fetch so the flag matches that
            // list.
            boolean hasMore = ah.hasMoreMyAfterPageFiltered(player.m_20148_(), msg.query, msg.page, pageSize);
            ModNetworking.sendToPlayer(player, S2CAuctionPage.fromListings(msg.page, listings, hasMore));
        });
        ctx.get().setPacketHandled(true);
    }
}
