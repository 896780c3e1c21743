/*
 * Holder for one bid-market listing in ClientState's bid pages: id, seller, item stack, quantity,
 * current bid amount, top bidder and expiry tick, each in a final field set by the constructor.
 */
package com.jalvedex.econmc.client;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class MarketBidClientEntry {
    public final long id;
    public final UUID seller;
    public final ItemStack stack;
    public final int qty;
    public final long currentBid;
    public final UUID topBidder;
    public final long expiresAtTick;

    public MarketBidClientEntry(long id, UUID seller, ItemStack stack, int qty, long currentBid, UUID topBidder, long expiresAtTick) {
        this.id = id;
        this.seller = seller;
        this.stack = stack;
        this.qty = qty;
        this.currentBid = currentBid;
        this.topBidder = topBidder;
        this.expiresAtTick = expiresAtTick;
    }
}
