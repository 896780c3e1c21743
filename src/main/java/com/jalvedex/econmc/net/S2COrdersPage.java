/*
 * Carries one page of market buy orders to the client, for either the player's own orders or the
 * general list depending on mine. fromOrders builds entries from saved orders, and encode and
 * decode move six fields per entry in matching order. handle files the page under setMyOrdersPage
 * or setOrdersPage according to the message's own flag, not the open screen.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.client.MarketOrderClientEntry;
import com.jalvedex.econmc.data.MarketOrdersSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2COrdersPage {
    public final boolean mine; // true = my orders tab
    public final int page;
    public final boolean hasMore;
    public final List<MarketOrderClientEntry> entries;

    public S2COrdersPage(boolean mine, int page, List<MarketOrderClientEntry> entries, boolean hasMore) {
        this.mine = mine;
        this.page = page;
        this.entries = entries;
        this.hasMore = hasMore;
    }

    public static S2COrdersPage fromOrders(boolean mine, int page, List<MarketOrdersSavedData.Order> orders, boolean hasMore) {
        List<MarketOrderClientEntry> out = new ArrayList<>();
        for (MarketOrdersSavedData.Order o : orders) {
            // The order's reservedMoney becomes the entry's priceTotal, which encode writes as a
            // long. The template goes through m_255036_(1), while qty keeps the order's amount as
            // its own field.
            out.add(new MarketOrderClientEntry(o.id, o.buyer, o.template.m_255036_(1), o.qty, o.reservedMoney, o.expiresAtTick));
        }
        return new S2COrdersPage(mine, page, out, hasMore);
    }

    public static void encode(S2COrdersPage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.mine);
        buf.writeInt(msg.page);
        buf.writeBoolean(msg.hasMore);
        // The count precedes the entries so that decode's loop knows how many six-field records to
        // read.
        buf.m_130130_(msg.entries.size());
        for (MarketOrderClientEntry e : msg.entries) {
            buf.writeLong(e.id);
            buf.m_130077_(e.buyer);
            buf.m_130055_(e.stack);
            buf.m_130130_(e.qty);
            buf.writeLong(e.priceTotal);
            buf.writeLong(e.expiresAtTick);
        }
    }

    public static S2COrdersPage decode(FriendlyByteBuf buf) {
        boolean mine = buf.readBoolean();
        int page = buf.readInt();
        boolean hasMore = buf.readBoolean();
        int n = buf.m_130242_();
        List<MarketOrderClientEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Java evaluates these arguments left to right, so the reads follow encode's order:
            // id, buyer, stack, qty, priceTotal, expiry tick.
            list.add(new MarketOrderClientEntry(
                    buf.readLong(),
                    buf.m_130259_(),
                    buf.m_130267_(),
                    buf.m_130242_(),
                    buf.readLong(),
                    buf.readLong()
            ));
        }
        return new S2COrdersPage(mine, page, list, hasMore);
    }

    public static void handle(S2COrdersPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (msg.mine) ClientState.setMyOrdersPage(msg.page, msg.entries, msg.hasMore);
            else ClientState.setOrdersPage(msg.page, msg.entries, msg.hasMore);
        });
        ctx.get().setPacketHandled(true);
    }
}
