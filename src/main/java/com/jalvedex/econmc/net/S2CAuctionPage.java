/*
 * Carries one page of auction listings from the server to the client. fromListings turns saved
 * listings into client entries, encode and decode move them through the buffer in a fixed field
 * order, and handle stores the page in ClientState on the game thread. The message has no flag
 * saying which tab it belongs to. handle therefore routes it by whatever
 * ClientState.isViewingMyListings reports when the queued work runs.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.AuctionClientEntry;
import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.data.AuctionHouseSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class S2CAuctionPage {
    public final int page;
    /**
     * Passed unchanged to ClientState together with the page number and entries.
     */
    public final boolean hasMore;
    public final List<AuctionClientEntry> entries;

    public S2CAuctionPage(int page, List<AuctionClientEntry> entries, boolean hasMore) {
        this.page = page;
        this.entries = entries;
        this.hasMore = hasMore;
    }

    public static S2CAuctionPage fromListings(int page, List<AuctionHouseSavedData.Listing> listings, boolean hasMore) {
        List<AuctionClientEntry> converted = new ArrayList<>();
        for (AuctionHouseSavedData.Listing l : listings) {
            // The m_41764_(1) step runs only when m_41619_ returns false, and the listing's qty
            // travels as a separate field, so each entry keeps its stack and its quantity apart.
            ItemStack template = l.stack.m_41777_();
            if (!template.m_41619_()) template.m_41764_(1);
            converted.add(new AuctionClientEntry(l.id, l.seller, template, l.qty, l.price, l.expiresAtTick));
        }
        return new S2CAuctionPage(page, converted, hasMore);
    }

    public static void encode(S2CAuctionPage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.page);
        buf.writeBoolean(msg.hasMore);
        // The entry count is written before the entries so that decode knows how many to read.
        // Each entry's six fields must stay in this order, because decode reads them back in
        // exactly this sequence.
        buf.m_130130_(msg.entries.size());
        for (AuctionClientEntry e : msg.entries) {
            buf.writeLong(e.id);
            buf.m_130077_(e.seller);
            buf.m_130055_(e.stack);
            buf.m_130130_(e.qty);
            buf.writeInt(e.price);
            buf.writeLong(e.expiresAtTick);
        }
    }

    public static S2CAuctionPage decode(FriendlyByteBuf buf) {
        int page = buf.readInt();
        boolean hasMore = buf.readBoolean();
        int n = buf.m_130242_();
        List<AuctionClientEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            long id = buf.readLong();
            UUID seller = buf.m_130259_();
            ItemStack stack = buf.m_130267_();
            int qty = buf.m_130242_();
            int price = buf.readInt();
            long exp = buf.readLong();
            // Decode repeats the m_41764_(1) step under the same m_41619_ check as fromListings,
            // so entries built on either side hold their stack the same way.
            if (!stack.m_41619_()) stack.m_41764_(1);
            list.add(new AuctionClientEntry(id, seller, stack, qty, price, exp));
        }
        return new S2CAuctionPage(page, list, hasMore);
    }

    public static void handle(S2CAuctionPage msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the ClientState change to the client's main thread. The packet is
        // marked handled straight away rather than after that work runs.
        ctx.get().enqueueWork(() -> {
            if (ClientState.isViewingMyListings()) {
                ClientState.setMyAuctionPage(msg.page, msg.entries, msg.hasMore);
            } else {
                ClientState.setAuctionPage(msg.page, msg.entries, msg.hasMore);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
