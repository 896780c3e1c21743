/*
 * Client-to-server request for one page of the server shop, either the tab where the server sells
 * or the tab where it buys, with an optional search query and page size. The client builds it
 * through one of the constructors, and encode and decode carry the four fields over the wire in a
 * fixed order. On the server, handle queues work that reads ServerShopSavedData for the requested
 * page and turns each row into a ServerShopClientEntry. It answers with S2CServerShopPage through
 * ModNetworking.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ServerShopClientEntry;
import com.jalvedex.econmc.data.ServerShopSavedData;
import com.jalvedex.econmc.util.ItemKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class C2SRequestServerShopPage {

    public final boolean serverSelling; // true = server sells to player, false = players sell to server
    public final int page;
    public final String query;
    public final int pageSize;

    public C2SRequestServerShopPage(boolean serverSelling, int page, String query, int pageSize) {
        this.serverSelling = serverSelling;
        this.page = page;
        // A null query becomes the empty string, so encode never has to write a null.
        this.query = query == null ? "" : query;
        // Page size is clamped to 1..32: a request for 0 becomes 1 and a request for 100 becomes
        // 32.
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    public C2SRequestServerShopPage(boolean serverSelling, int page, String query) {
        this(serverSelling, page, query, 5);
    }

    public C2SRequestServerShopPage(boolean serverSelling, int page) {
        this(serverSelling, page, "", 5);
    }

    /**
     * Field order here must match decode exactly, since the buffer has no field tags and reading
     * out of order would shift every later value.
     */
    public static void encode(C2SRequestServerShopPage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.serverSelling);
        buf.writeInt(msg.page);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize);
    }

    public static C2SRequestServerShopPage decode(FriendlyByteBuf buf) {
        boolean sell = buf.readBoolean();
        int page = buf.readInt();
        // The same 64 passed on the encode side is passed here, so both ends agree on the query's
        // limit.
        String q = buf.m_130136_(64);
        int pageSize = buf.m_130242_();
        return new C2SRequestServerShopPage(sell, page, q, pageSize);
    }

    /**
     * enqueueWork defers the body to the server thread, while setPacketHandled below runs right
     * away, before that work executes.
     */
    public static void handle(C2SRequestServerShopPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player there is no one to reply to, so the request is dropped
            // without any response.
            if (player == null) return;

            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            ServerShopSavedData shop = ServerShopSavedData.get(server);

            // The constructors already clamp, but the value is clamped again before it reaches the
            // saved-data paging calls.
            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
            long now = player.m_284548_().m_46467_();

            List<ServerShopClientEntry> out = new ArrayList<>();
            boolean hasMore;

            // Sell-tab rows carry stock and restock data and need now, while buy-tab rows are
            // priced only, so the two branches query different saved-data methods.
            if (msg.serverSelling) {
                var entries = shop.getSellPageFiltered(msg.query, msg.page, pageSize, now);
                hasMore = shop.hasMoreSellAfterPageFiltered(msg.query, msg.page, pageSize);

                for (var v : entries) {
                    ItemKey key = v.key();
                    ServerShopSavedData.SellEntry se = v.entry();

                    // The display stack comes from the entry's prototype with argument 1, while
                    // the key NBT is a separate copy taken from the ItemKey.
                    ItemStack display = se.prototype().m_255036_(1);
                    CompoundTag keyNbt = key.getFullNbtCopy();

                    out.add(new ServerShopClientEntry(
                            display,
                            keyNbt,
                            se.price(),
                            true,
                            se.stock(),
                            se.maxStock(),
                            se.nextRestockTick(),
                            se.unlimited()
                    ));
                }
            } else {
                // The buy-tab lookup takes no time argument, unlike getSellPageFiltered.
                var entries = shop.getBuyPageFiltered(msg.query, msg.page, pageSize);
                hasMore = shop.hasMoreBuyAfterPageFiltered(msg.query, msg.page, pageSize);

                for (var v : entries) {
                    ItemKey key = v.key();

                    ItemStack display = key.toStack(1);
                    CompoundTag keyNbt = key.getFullNbtCopy();

                    // The buy-tab entry fills the stock, max-stock and restock-tick fields with 0
                    // and 0L and the unlimited flag with false, because a buy row has only a
                    // price.
                    out.add(new ServerShopClientEntry(
                            display,
                            keyNbt,
                            v.price(),
                            false,
                            0,
                            0,
                            0L,
                            false
                    ));
                }
            }

            // The reply echoes serverSelling and page from the request, so the client can match it
            // to the tab and page it asked for.
            ModNetworking.sendToPlayer(player, new S2CServerShopPage(msg.serverSelling, msg.page, out, hasMore));
        });
        // Marked handled on the network thread; any failure inside the queued work does not change
        // this.
        ctx.get().setPacketHandled(true);
    }
}
