/*
 * One packet serves two order actions chosen by the mine flag: with mine set the player cancels
 * their own order, otherwise the player fulfils an open order. It also carries the page, search
 * text and page size of the orders view to redraw. The server task expires old orders, blocks
 * fulfilment of blacklisted items, performs the action, then sends a result, the player's balance
 * and a refreshed page of either the player's own orders or all active orders.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SFulfillOrder {
    public final long id;

    // Refresh context
    public final int page;
    /**
     * Selects both the action in handle and which list sendOrdersPage rebuilds.
     */
    public final boolean mine;
    public final String query;
    public final int pageSize;

    public C2SFulfillOrder(long id, int page, boolean mine, String query, int pageSize) {
        this.id = id;
        this.page = page;
        this.mine = mine;
        this.query = query == null ? "" : query;
        // Page size clamped to 1..32 as in the auction packets, e.g. 40 becomes 32.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    // Defaults to a page size of 5
    public C2SFulfillOrder(long id, int page, boolean mine, String query) {
        this(id, page, mine, query, 5);
    }

    public static void encode(C2SFulfillOrder msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.id);
        buf.writeInt(msg.page);
        buf.writeBoolean(msg.mine);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize);
    }

    public static C2SFulfillOrder decode(FriendlyByteBuf buf) {
        // Argument order here must match encode: id, page, mine, query, page size.
        return new C2SFulfillOrder(
                buf.readLong(),
                buf.readInt(),
                buf.readBoolean(),
                buf.m_130136_(64),
                buf.m_130242_()
        );
    }

    public static void handle(C2SFulfillOrder msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            MarketOrdersSavedData data = MarketOrdersSavedData.get(server);
            // Expiry runs first so an expired order is not cancelled or fulfilled.
            data.processExpirations(server);

            // The blacklist only blocks fulfilment; a player can still cancel their own order for
            // a blacklisted item.
            if (!msg.mine) {
                MarketOrdersSavedData.Order order = data.getOrder(msg.id);
                // A null order skips this check and is left to tryFulfill to fail.
                if (order != null && ShopBlacklistSavedData.get(server).isBlacklisted(order.template)) {
                    ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("That item is blacklisted and can no longer be fulfilled.")));
                    ModNetworking.sendToPlayer(player, new S2CBalanceSync(BalanceSavedData.get(server).get(player.m_20148_())));
                    sendOrdersPage(player, data, msg);
                    return;
                }
            }

            boolean ok = msg.mine
                    ? data.tryCancel(server, player.m_20148_(), msg.id)
                    : data.tryFulfill(server, player, msg.id);

            // Success text depends on the mode; failure uses one generic message for both actions.
            ModNetworking.sendToPlayer(player, new S2CShopActionResult(ok, ok ? Component.m_237113_(msg.mine ? "Order cancelled." : "Order fulfilled.") : Component.m_237113_("Order action failed.")));
            // The balance is resent after both success and failure.
            ModNetworking.sendToPlayer(player, new S2CBalanceSync(BalanceSavedData.get(server).get(player.m_20148_())));

            sendOrdersPage(player, data, msg);
        });

        ctx.get().setPacketHandled(true);
    }

    private static void sendOrdersPage(ServerPlayer player, MarketOrdersSavedData data, C2SFulfillOrder msg) {
        int pageSize = Math.max(1, Math.min(32, msg.pageSize));

        // mine=true lists only this player's active orders; false lists all active orders matching
        // the query.
        if (msg.mine) {
            List<MarketOrdersSavedData.Order> list =
                    data.getMyActivePage(player.m_20148_(), msg.query, msg.page, pageSize);
            boolean more =
                    data.hasMoreMy(player.m_20148_(), msg.query, msg.page, pageSize);
            ModNetworking.sendToPlayer(player, S2COrdersPage.fromOrders(true, msg.page, list, more));
        } else {
            List<MarketOrdersSavedData.Order> list =
                    data.getActivePage(msg.query, msg.page, pageSize);
            boolean more =
                    data.hasMore(msg.query, msg.page, pageSize);
            ModNetworking.sendToPlayer(player, S2COrdersPage.fromOrders(false, msg.page, list, more));
        }
    }
}
