/*
 * Holder for one row of ClientState's server shop page: display stack, key NBT, price, a
 * server-selling flag, current and maximum stock, next restock tick and an unlimited flag. Each
 * field is final and assigned once by the constructor.
 */
package com.jalvedex.econmc.client;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ServerShopClientEntry {
    public final ItemStack displayStack;
    public final CompoundTag keyNbt;
    public final int price;
    public final boolean isServerSelling;
    public final int stock;
    public final int maxStock;
    public final long nextRestockTick;
    public final boolean unlimited;

    public ServerShopClientEntry(ItemStack displayStack, CompoundTag keyNbt, int price, boolean isServerSelling, int stock, int maxStock, long nextRestockTick, boolean unlimited) {
        this.displayStack = displayStack;
        this.keyNbt = keyNbt;
        this.price = price;
        this.isServerSelling = isServerSelling;
        this.stock = stock;
        this.maxStock = maxStock;
        this.nextRestockTick = nextRestockTick;
        this.unlimited = unlimited;
    }
}
