/*
 * Holder for one player auction listing in ClientState's auction and My Listings pages: id,
 * seller, item stack, quantity, price and expiry tick, each in a final field set by the
 * constructor.
 */
package com.jalvedex.econmc.client;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class AuctionClientEntry {
    public final long id;
    public final UUID seller;
    public final ItemStack stack;
    public final int qty;
    public final int price;
    public final long expiresAtTick;

    public AuctionClientEntry(long id, UUID seller, ItemStack stack, int qty, int price, long expiresAtTick) {
        this.id = id;
        this.seller = seller;
        this.stack = stack;
        this.qty = qty;
        this.price = price;
        this.expiresAtTick = expiresAtTick;
    }
}
