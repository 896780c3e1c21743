/*
 * Sends one page of server shop entries, for either the shop's selling side or its buying side as
 * marked by serverSelling. Each entry carries a display stack, a key tag, price, its own selling
 * flag, stock, maxStock, next restock tick and an unlimited flag, written and read in that order.
 * On the client, handle drops the page unless the server shop screen is open and its current mode
 * matches serverSelling. A page that arrives after the player has switched modes therefore cannot
 * overwrite the other mode's list.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.client.ServerShopClientEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class S2CServerShopPage {

    /**
     * Compared in handle against ClientState.isServerShopViewingSell. Each entry also carries its
     * own isServerSelling, which is sent separately.
     */
    public final boolean serverSelling;
    public final int page;
    public final boolean hasMore;
    public final List<ServerShopClientEntry> entries;

    public S2CServerShopPage(boolean serverSelling, int page, List<ServerShopClientEntry> entries, boolean hasMore) {
        this.serverSelling = serverSelling;
        this.page = page;
        this.entries = entries;
        this.hasMore = hasMore;
    }

    public static void encode(S2CServerShopPage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.serverSelling);
        buf.writeInt(msg.page);
        buf.writeBoolean(msg.hasMore);

        // The count comes first; the eight per-entry fields below must match decode's read order
        // exactly.
        buf.m_130130_(msg.entries.size());
        for (ServerShopClientEntry e : msg.entries) {
            buf.m_130055_(e.displayStack);
            // keyNbt is sent next to the display stack and read back with m_130260_ at the same
            // position.
            buf.m_130079_(e.keyNbt);
            buf.writeInt(e.price);
            buf.writeBoolean(e.isServerSelling);
            buf.writeInt(e.stock);
            buf.writeInt(e.maxStock);
            buf.writeLong(e.nextRestockTick);
            buf.writeBoolean(e.unlimited);
        }
    }

    public static S2CServerShopPage decode(FriendlyByteBuf buf) {
        boolean serverSelling = buf.readBoolean();
        int page = buf.readInt();
        boolean hasMore = buf.readBoolean();

        int n = buf.m_130242_();
        List<ServerShopClientEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ItemStack display = buf.m_130267_();
            CompoundTag keyNbt = buf.m_130260_();
            int price = buf.readInt();
            boolean isServerSelling = buf.readBoolean();
            int stock = buf.readInt();
            int maxStock = buf.readInt();
            long nextRestock = buf.readLong();
            boolean unlimited = buf.readBoolean();

            list.add(new ServerShopClientEntry(display, keyNbt, price, isServerSelling, stock, maxStock, nextRestock, unlimited));
        }
        return new S2CServerShopPage(serverSelling, page, list, hasMore);
    }

    public static void handle(S2CServerShopPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // ignore if player isn't even in the serverShop screen right now
            if (!ClientState.isViewingServerShop()) return;

            // ignore if it belongs to the other mode
            if (ClientState.isServerShopViewingSell() != msg.serverSelling) return;

            ClientState.setServerShopPage(msg.page, msg.entries, msg.hasMore);
        });
        ctx.get().setPacketHandled(true);
    }
}
