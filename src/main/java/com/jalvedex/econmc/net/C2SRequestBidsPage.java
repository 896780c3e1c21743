/*
 * Client request for one page of the bid market, either the public active listings or only the
 * sender's own, filtered by a text query. The server processes expirations first, then sends the
 * page and a flag saying whether another page follows. C2SPlaceBid builds its reply page the same
 * way.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.MarketBidsSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestBidsPage {
    /**
     * When true, the listings are chosen by the sender's identity on the server, not by any value
     * in the message.
     */
    public final boolean mine;
    public final int page;
    public final String query;
    public final int pageSize;

    public C2SRequestBidsPage(boolean mine, int page, String query, int pageSize) {
        this.mine = mine;
        this.page = page;
        this.query = query == null ? "" : query;
        // Clamped to 1..32: for example 0 becomes 1 and 50 becomes 32.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    public C2SRequestBidsPage(boolean mine, int page, String query) {
        this(mine, page, query, 5);
    }

    public static void encode(C2SRequestBidsPage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.mine);
        buf.writeInt(msg.page);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize);
    }

    public static C2SRequestBidsPage decode(FriendlyByteBuf buf) {
        // Reads in encode's order: flag, page, query, page size.
        return new C2SRequestBidsPage(buf.readBoolean(), buf.readInt(), buf.m_130136_(64), buf.m_130242_());
    }

    public static void handle(C2SRequestBidsPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            MarketBidsSavedData data = MarketBidsSavedData.get(server);
            data.processExpirations(server);
            // Uses the same 1..32 range the constructor applies.
            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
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
