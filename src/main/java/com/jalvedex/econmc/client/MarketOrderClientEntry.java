/*
 * Holder for one buy order in ClientState's order pages: id, buyer, item stack, quantity, total
 * price and expiry tick, each in a final field assigned once by the constructor.
 */
package com.jalvedex.econmc.client;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class MarketOrderClientEntry {
    public final long id;
    public final UUID buyer;
    public final ItemStack stack;
    public final int qty;
    public final long priceTotal;
    public final long expiresAtTick;

    public MarketOrderClientEntry(long id, UUID buyer, ItemStack stack, int qty, long priceTotal, long expiresAtTick) {
        this.id = id;
        this.buyer = buyer;
        this.stack = stack;
        this.qty = qty;
        this.priceTotal = priceTotal;
        this.expiresAtTick = expiresAtTick;
    }
}
