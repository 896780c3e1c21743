/*
 * Carries one page of market bid listings to the client, for either the player's own bids or the
 * general list, as set by mine. fromListings builds client entries from saved BidListings, and
 * encode and decode mirror each other field by field. handle puts the page into one of two
 * ClientState slots chosen by mine. Unlike the auction page, the target tab travels inside the
 * message instead of being read from client state.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.client.MarketBidClientEntry;
import com.jalvedex.econmc.data.MarketBidsSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class S2CBidsPage {
    /**
     * When true, handle stores the page through setMyBidsPage; otherwise it uses setBidsPage.
     */
    public final boolean mine;
    public final int page;
    public final boolean hasMore;
    public final List<MarketBidClientEntry> entries;

    public S2CBidsPage(boolean mine, int page, List<MarketBidClientEntry> entries, boolean hasMore) {
        this.mine = mine;
        this.page = page;
        this.entries = entries;
        this.hasMore = hasMore;
    }

    public static S2CBidsPage fromListings(boolean mine, int page, List<MarketBidsSavedData.BidListing> listings, boolean hasMore) {
        List<MarketBidClientEntry> out = new ArrayList<>();
        for (MarketBidsSavedData.BidListing l : listings) {
            // Each entry takes the listing's template passed through m_255036_(1), along with its
            // qty, current bid, top bidder (which may be null) and expiry tick.
            out.add(new MarketBidClientEntry(
                    l.id,
                    l.seller,
                    l.template.m_255036_(1),
                    l.qty,
                    l.currentBid,
                    l.topBidder,
                    l.expiresAtTick
            ));
        }
        return new S2CBidsPage(mine, page, out, hasMore);
    }

    public static void encode(S2CBidsPage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.mine);
        buf.writeInt(msg.page);
        buf.writeBoolean(msg.hasMore);

        // The count goes first, then each entry. Any new field must be added at the same position
        // here and in decode, or every later read shifts.
        buf.m_130130_(msg.entries.size());
        for (MarketBidClientEntry e : msg.entries) {
            buf.writeLong(e.id);
            buf.m_130077_(e.seller);
            buf.m_130055_(e.stack);
            buf.m_130130_(e.qty);
            buf.writeLong(e.currentBid);
            // A nullable UUID is sent as a presence boolean, followed by the UUID only when it is
            // present. For a null topBidder only a false is written, and decode rebuilds null from
            // it.
            buf.writeBoolean(e.topBidder != null);
            if (e.topBidder != null) buf.m_130077_(e.topBidder);
            buf.writeLong(e.expiresAtTick);
        }
    }

    public static S2CBidsPage decode(FriendlyByteBuf buf) {
        boolean mine = buf.readBoolean();
        int page = buf.readInt();
        boolean hasMore = buf.readBoolean();

        int n = buf.m_130242_();
        List<MarketBidClientEntry> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            long id = buf.readLong();
            UUID seller = buf.m_130259_();
            ItemStack stack = buf.m_130267_();
            int qty = buf.m_130242_();
            long currentBid = buf.readLong();

            // The UUID is read only when the flag is true, so after a false flag the next long
            // read is the expiry tick.
            UUID topBidder = buf.readBoolean() ? buf.m_130259_() : null;

            long exp = buf.readLong();
            list.add(new MarketBidClientEntry(id, seller, stack, qty, currentBid, topBidder, exp));
        }

        return new S2CBidsPage(mine, page, list, hasMore);
    }

    public static void handle(S2CBidsPage msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Routing uses msg.mine instead of the current screen state, so the page lands in the
            // slot the server chose.
            if (msg.mine) ClientState.setMyBidsPage(msg.page, msg.entries, msg.hasMore);
            else ClientState.setBidsPage(msg.page, msg.entries, msg.hasMore);
        });
        ctx.get().setPacketHandled(true);
    }
}
