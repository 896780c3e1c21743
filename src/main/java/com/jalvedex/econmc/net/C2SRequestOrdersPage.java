/*
 * Client request for one page of market orders, either the public active orders or only the
 * sender's own, filtered by a text query. The server processes expirations first, then returns the
 * page and whether another page follows as an S2COrdersPage, with the mine flag echoed so the
 * client knows which list it got.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.MarketOrdersSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestOrdersPage {
    /**
     * When true, orders are selected by the sender's identity on the server, not by any value in
     * the message.
     */
    public final boolean mine;
    public final int page;
    public final String query;
    public final int pageSize;

    public C2SRequestOrdersPage(boolean mine, int page, String query, int pageSize) {
        this.mine = mine;
        this.page = page;
        this.query = query == null ? "" : query;
        // Clamped to 1..32: for example -3 becomes 1 and 64 becomes 32.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    /**
     * Uses a page size of 5.
     */
    public C2SRequestOrdersPage(boolean mine, int page, String query) {
        this(mine, page, query, 5);
    }

    public static void encode(C2SRequestOrdersPage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.mine);
        buf.writeInt(msg.page);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize);
    }

    public static C2SRequestOrdersPage decode(FriendlyByteBuf buf) {
        // Reads in encode's order: flag, page, query, page size.
        return new C2SRequestOrdersPage(buf.readBoolean(), buf.readInt(), buf.m_130136_(64), buf.m_130242_());
    }

    public static void handle(C2SRequestOrdersPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            MarketOrdersSavedData data = MarketOrdersSavedData.get(server);
            // Expirations run before paging so the list reflects them.
            data.processExpirations(server);
            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
            if (msg.mine) {
                List<MarketOrdersSavedData.Order> list = data.getMyActivePage(player.m_20148_(), msg.query, msg.page, pageSize);
                // The has-more check takes the same owner, query, page and size as the fetch
                // above.
                boolean more = data.hasMoreMy(player.m_20148_(), msg.query, msg.page, pageSize);
                ModNetworking.sendToPlayer(player, S2COrdersPage.fromOrders(true, msg.page, list, more));
            } else {
                List<MarketOrdersSavedData.Order> list = data.getActivePage(msg.query, msg.page, pageSize);
                boolean more = data.hasMore(msg.query, msg.page, pageSize);
                ModNetworking.sendToPlayer(player, S2COrdersPage.fromOrders(false, msg.page, list, more));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
