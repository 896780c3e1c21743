/*
 * Client-to-server trade against the server shop, either buying an item from the server's stock or
 * selling one to the server for its buy price. The item is identified by NBT, which handle
 * rebuilds into a stack and an ItemKey, and that key is used to look up ServerShopSavedData. A
 * purchase draws from group funds when GroupBalanceSavedData returns a funding group, and
 * otherwise from the personal balance. It then lowers limited stock and delivers the items through
 * giveItemSplit, which falls back to the mailbox. A sale takes the items from the main hand or
 * from the whole inventory and credits the personal balance. Every handled trade ends by sending a
 * result message, a balance sync and a fresh page built with the same query and page parameters.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ServerShopClientEntry;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.data.MailboxSavedData;
import com.jalvedex.econmc.data.ServerShopSavedData;
import com.jalvedex.econmc.util.CurrencyHelper;
import com.jalvedex.econmc.util.ItemKey;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class C2SServerShopTrade {

    public final boolean serverSelling; // true = player buys from server, false = player sells to server

    // Minecraft item NBT representing the item identity (no count)
    public final CompoundTag keyNbt;

    public final int quantity;
    public final int page;

    // Sell tab: if true, sell everything from inventory up to quantity; if false, sell from hand only
    public final boolean scanInventory;

    public final String query;
    public final int pageSize;

    /**
     * quantity is kept unclamped here, and handle clamps it. pageSize is clamped to 1..32 at
     * construction.
     */
    public C2SServerShopTrade(boolean serverSelling, CompoundTag keyNbt, int quantity, int page, boolean scanInventory, String query, int pageSize) {
        this.serverSelling = serverSelling;
        this.keyNbt = keyNbt;
        this.quantity = quantity;
        this.page = page;
        this.scanInventory = scanInventory;
        this.query = query == null ? "" : query;
        this.pageSize = Math.max(1, Math.min(32, pageSize));
    }

    /**
     * The order is boolean, NBT, two ints, boolean, query, page size, and decode's argument list
     * must follow it one for one.
     */
    public static void encode(C2SServerShopTrade msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.serverSelling);
        buf.m_130079_(msg.keyNbt);
        buf.writeInt(msg.quantity);
        buf.writeInt(msg.page);
        buf.writeBoolean(msg.scanInventory);
        buf.m_130072_(msg.query, 64);
        buf.m_130130_(msg.pageSize); // VarInt
    }

    /**
     * Java evaluates constructor arguments left to right, so these reads happen in the same order
     * encode wrote the fields.
     */
    public static C2SServerShopTrade decode(FriendlyByteBuf buf) {
        return new C2SServerShopTrade(
                buf.readBoolean(),
                buf.m_130260_(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean(),
                buf.m_130136_(64),
                buf.m_130242_()
        );
    }

    /**
     * One queued task performs the trade and also rebuilds the page, so the page the client
     * receives already reflects the stock and balance changes.
     */
    public static void handle(C2SServerShopTrade msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            // Quantity is held to 1..64: a client asking for 0 trades 1 and one asking for 500
            // trades 64.
            int qty = Math.max(1, Math.min(64, msg.quantity));

            ServerShopSavedData shop = ServerShopSavedData.get(server);
            BalanceSavedData bal = BalanceSavedData.get(server);
            GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
            MailboxSavedData mailbox = MailboxSavedData.get(server);

            // Count is forced to 1 in a copy of the key NBT before the stack is built, so the
            // client's count never reaches the lookup key.
            ItemStack keyStack = ItemStack.m_41712_(withCount(msg.keyNbt, 1));
            // An unusable stack returns early with only an "Invalid item." result, so no balance
            // sync or page refresh is sent in this case.
            if (keyStack.m_41619_()) {
                ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("Invalid item.")));
                return;
            }
            // The same key drives the sell-entry lookup, the buy-price lookup and the comparisons
            // against held and inventory stacks.
            ItemKey key = ItemKey.of(keyStack);

            boolean success = false;
            Component feedback = Component.m_237119_();

            // Read once and passed to refreshAndGetSell, which returns the entry that the stock
            // check below uses.
            long now = player.m_284548_().m_46467_();

            if (msg.serverSelling) {
                // BUY from server (enforced stock + restocking)
                ServerShopSavedData.SellEntry se = shop.refreshAndGetSell(key, now);
                // A null entry means the server has no sell listing for this key.
                if (se == null) {
                    feedback = Component.m_237113_("Item not available.");
                } else if (!se.unlimited() && se.stock() < qty) {
                    feedback = Component.m_237113_("Not enough stock.");
                } else {
                    // The price is widened to long before multiplying: a price of 1,000,000,000
                    // times 64 is 64,000,000,000, which would overflow int.
                    long totalCost = (long) se.price() * qty;

                    // When a funding group is returned, the cost is charged through
                    // trySpendGroupFunds instead of the personal balance. Neither path falls back
                    // to the other.
                    UUID fundingGroupId = groups.getAuthorizedFundingGroupId(player.m_20148_());
                    boolean paid;
                    if (fundingGroupId != null) paid = groups.trySpendGroupFunds(player.m_20148_(), totalCost, true);
                    else paid = bal.trySubtract(player.m_20148_(), totalCost);

                    // When payment fails, stock and inventory are left untouched, because both
                    // changes come after this check.
                    if (!paid) {
                        feedback = Component.m_237113_("Not enough money.");
                    } else {
                        // Unlimited entries keep their stock. A limited entry is replaced by a
                        // copy with stock lowered by qty and the unlimited flag false, and the
                        // restock tick and cooldown are carried over.
                        if (!se.unlimited()) {
                            ServerShopSavedData.SellEntry updated = new ServerShopSavedData.SellEntry(
                                    se.prototype(), se.price(), se.maxStock(),
                                    se.stock() - qty, se.cooldownTicks(), se.nextRestockTick(), false
                            );
                            shop.updateSellEntryStock(key, updated);
                        }
                        // Delivery happens only after payment and the stock update have both gone
                        // through.
                        giveItemSplit(player, mailbox, se.prototype(), qty);
                        success = true;
                        feedback = Component.m_237113_("Purchased x" + qty + ".");
                    }
                }
            } else {
                // SELL to server
                OptionalInt buyPriceOpt = shop.getBuyPrice(key);
                // An empty price means there is no buy listing, so nothing is taken from the
                // player.
                if (buyPriceOpt.isEmpty()) {
                    feedback = Component.m_237113_("Server is not buying this item.");
                } else {
                    int unit = buyPriceOpt.getAsInt();

                    int removed;
                    // Hand mode looks only at the main-hand stack and takes nothing unless its
                    // ItemKey equals the requested key.
                    if (!msg.scanInventory) {
                        ItemStack hand = player.m_21205_(); // MAIN_HAND
                        if (hand.m_41619_()) removed = 0;
                        else {
                            ItemKey handKey = ItemKey.of(hand);
                            if (!handKey.equals(key)) removed = 0;
                            else {
                                // can is the smaller of the value read from the held stack and
                                // qty, so asking for 64 while holding fewer sells what is held.
                                int can = Math.min(hand.m_41613_(), qty);
                                hand.m_41774_(can);
                                removed = can;
                            }
                        }
                    } else {
                        // Inventory mode may return fewer than qty, and the sale then goes through
                        // for the amount actually removed.
                        removed = removeExactFromInventory(player.m_150109_(), key, qty);
                    }

                    // Zero removed means nothing to pay for, so the balance is left alone.
                    if (removed <= 0) {
                        feedback = Component.m_237113_("You don't have enough to sell.");
                    } else {
                        // The payout is based on removed, not the requested qty: 10 removed at a
                        // unit price of 5 pays 50. It is computed in long, like the purchase cost.
                        long payout = (long) unit * removed;
                        // Sale proceeds always go to the personal balance, even for players who
                        // have a funding group.
                        bal.add(player.m_20148_(), payout);
                        success = true;
                        feedback = Component.m_237113_("Sold x" + removed + " for " + CurrencyHelper.symbol() + payout + ".");
                    }
                }
            }

            ModNetworking.sendToPlayer(player, new S2CShopActionResult(success, feedback));
            // The personal balance is synced after every handled trade, whether or not it
            // succeeded.
            ModNetworking.sendToPlayer(player, new S2CBalanceSync(bal.get(player.m_20148_())));

            // Refresh current page w/ same parameters
            int pageSize = Math.max(1, Math.min(32, msg.pageSize));
            // Read again after the trade, so the refreshed sell page uses the time at the moment
            // of rendering.
            long now2 = player.m_284548_().m_46467_();

            List<ServerShopClientEntry> out = new ArrayList<>();
            boolean hasMore;

            // Built the same way as in C2SRequestServerShopPage.handle, so a page produced after a
            // trade matches one requested directly.
            if (msg.serverSelling) {
                var entries = shop.getSellPageFiltered(msg.query, msg.page, pageSize, now2);
                hasMore = shop.hasMoreSellAfterPageFiltered(msg.query, msg.page, pageSize);

                for (var v : entries) {
                    ItemKey key2 = v.key();
                    ServerShopSavedData.SellEntry se2 = v.entry();
                    ItemStack display = se2.prototype().m_255036_(1);
                    CompoundTag keyNbt2 = key2.getFullNbtCopy();

                    out.add(new ServerShopClientEntry(
                            display, keyNbt2, se2.price(), true,
                            se2.stock(), se2.maxStock(), se2.nextRestockTick(), se2.unlimited()
                    ));
                }
            } else {
                var entries = shop.getBuyPageFiltered(msg.query, msg.page, pageSize);
                hasMore = shop.hasMoreBuyAfterPageFiltered(msg.query, msg.page, pageSize);

                for (var v : entries) {
                    ItemKey key2 = v.key();
                    ItemStack display = key2.toStack(1);
                    CompoundTag keyNbt2 = key2.getFullNbtCopy();

                    out.add(new ServerShopClientEntry(
                            display, keyNbt2, v.price(), false,
                            0, 0, 0L, false
                    ));
                }
            }

            // Sent last, after the result and balance messages, all using the same channel.
            ModNetworking.sendToPlayer(player, new S2CServerShopPage(msg.serverSelling, msg.page, out, hasMore));
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Works on a copy so the message's keyNbt is left as received. The Count byte is clamped to
     * 1..127.
     */
    private static CompoundTag withCount(CompoundTag keyTag, int count) {
        CompoundTag tmp = keyTag.m_6426_();
        tmp.m_128344_("Count", (byte) Math.max(1, Math.min(127, count)));
        return tmp;
    }

    /**
     * Walks the main list, then the offhand list, taking from each stack whose ItemKey matches
     * until qty is reached. It returns the number taken, which may be less than qty.
     */
    private static int removeExactFromInventory(Inventory inv, ItemKey key, int qty) {
        int remaining = qty;

        // Main inventory first, then offhand
        for (int i = 0; i < inv.f_35974_.size() && remaining > 0; i++) {
            // Empty and non-matching slots are skipped. The loop condition also stops scanning as
            // soon as remaining reaches 0.
            ItemStack s = inv.f_35974_.get(i);
            if (s.m_41619_()) continue;
            if (!ItemKey.of(s).equals(key)) continue;

            int take = Math.min(s.m_41613_(), remaining);
            s.m_41774_(take);
            remaining -= take;
        }
        // The offhand is searched only if the main inventory did not cover the full quantity.
        if (remaining > 0) {
            for (int i = 0; i < inv.f_35976_.size() && remaining > 0; i++) {
                ItemStack s = inv.f_35976_.get(i);
                if (s.m_41619_()) continue;
                if (!ItemKey.of(s).equals(key)) continue;

                int take = Math.min(s.m_41613_(), remaining);
                s.m_41774_(take);
                remaining -= take;
            }
        }

        // For example, with qty 20 and only 12 matching items, remaining ends at 8 and the method
        // returns 12.
        return qty - remaining;
    }

    /**
     * Hands out qty items from proto in chunks of at most max. Any chunk that the inventory call
     * reports as not added is copied into the player's mailbox.
     */
    private static void giveItemSplit(ServerPlayer player, MailboxSavedData mailbox, ItemStack proto, int qty) {
        // The floor of 1 ensures each loop pass lowers remaining, so the loop cannot stall on a
        // zero chunk size.
        int max = Math.max(1, proto.m_41741_());
        int remaining = qty;

        // For example, qty 40 with max 16 gives chunks of 16, 16 and 8.
        while (remaining > 0) {
            int give = Math.min(max, remaining);
            ItemStack stack = proto.m_255036_(give);

            boolean added = player.m_150109_().m_36054_(stack);
            // A copy of the stack goes to the mailbox, and the mailbox's m_77762_ is called after
            // each addition.
            if (!added) {
                mailbox.add(player.m_20148_(), stack.m_41777_());
                mailbox.m_77762_();
            }

            remaining -= give;
        }
    }
}
