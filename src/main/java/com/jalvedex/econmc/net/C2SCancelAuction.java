/*
 * Carries a seller's request to cancel one of their auction listings, with the page, search text
 * and page size needed to redraw their own-listings view. The server task expires old listings,
 * calls tryCancel with the player's id as owner, reports the outcome in chat, then sends back the
 * player's own active listings for the same page. No sort mode is carried, and the refresh uses
 * the per-owner query methods rather than the global ones used when buying.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.AuctionHouseSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SCancelAuction {
    public final long id;

    // Refresh context (same page/filter)
    public final int page;
    public final String query;
    public final int pageSize; // server clamps anyway

    public C2SCancelAuction(long id, int page, String query, int pageSize) {
        this.id = id;
        this.page = page;
        this.query = query == null ? "" : query;
        // Page size kept within 1..32, e.g. 50 becomes 32 and -3 becomes 1.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    // Defaults to a page size of 5
    public C2SCancelAuction(long id, int page, String query) {
        this(id, page, query, 5);
    }

    public static void encode(C2SCancelAuction msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.id);
        buf.writeInt(msg.page);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize);
    }

    public static C2SCancelAuction decode(FriendlyByteBuf buf) {
        long id = buf.readLong();
        int page = buf.readInt();
        String q = buf.m_130136_(64);
        int pageSize = buf.m_130242_();
        // Fields are read in the order encode wrote them: id, page, query, page size.
        return new C2SCancelAuction(id, page, q, pageSize);
    }

    public static void handle(C2SCancelAuction msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
            ah.processExpirations(server);

            // Ownership is checked by passing the player's UUID; per the failure text, someone
            // else's listing yields false.
            boolean ok = ah.tryCancel(server, player.m_20148_(), msg.id);
            if (!ok) {
                // Feedback here is a chat message rather than the S2CShopActionResult used when
                // buying.
                player.m_213846_(Component.m_237113_("Could not cancel (not found, not yours, or already sold/expired)."));
            } else {
                player.m_213846_(Component.m_237113_("Cancelled listing ID " + msg.id + ". Item sent to /mail claim."));
            }

            // The refreshed page holds only this player's active listings, so a cancelled one
            // drops out of it.
            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
            List<AuctionHouseSavedData.Listing> listings =
                    ah.getMyActiveListingsPageFiltered(player.m_20148_(), msg.query, msg.page, pageSize);
            boolean hasMore =
                    ah.hasMoreMyAfterPageFiltered(player.m_20148_(), msg.query, msg.page, pageSize);

            ModNetworking.sendToPlayer(player, S2CAuctionPage.fromListings(msg.page, listings, hasMore));
        });

        ctx.get().setPacketHandled(true);
    }
}
