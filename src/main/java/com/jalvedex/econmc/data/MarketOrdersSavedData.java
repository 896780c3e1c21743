/*
 * Stores buy orders: a buyer names an item, a quantity and a total price, and another player can
 * fill the order from their own inventory. The price is held on the order as reservedMoney;
 * filling pays it to the fulfiller's wallet and mails the items to the buyer, while cancel and
 * expiry return it through refundOrder to the paying group or the buyer's wallet. Orders live in
 * an insertion-ordered map by id, are removed once settled, and are saved as NBT with the next id;
 * each change flags the data for saving.
 */
package com.jalvedex.econmc.data;

import com.jalvedex.econmc.util.ItemKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public class MarketOrdersSavedData extends SavedData {

      private static final String DATA_NAME = "econmc_market_orders";

      public enum Status { ACTIVE, COMPLETED, CANCELLED, EXPIRED }

      /**
       * One buy order: template is a single item, qty is how many the buyer wants, and
       * payerGroupId, when set, names the group that refunds go back to.
       */
      public static class Order {
            public long id;
            public UUID buyer;
            public UUID payerGroupId;

            public ItemStack template; // count = 1
            public int qty;
            /**
             * Total price for all qty items, paid in full to whoever fills the order, not a
             * per-item price.
             */
            public long reservedMoney;

            public long expiresAtTick;
            public Status status = Status.ACTIVE;

            /**
             * The optional payerGroupId is left out when null; status is stored by ordinal, so
             * reordering Status changes how saved orders load.
             */
            public CompoundTag save() {
                  CompoundTag t = new CompoundTag();
                  t.m_128356_("id", id);
                  t.m_128362_("buyer", buyer);
                  if (payerGroupId != null) t.m_128362_("payerGroupId", payerGroupId);
                  t.m_128365_("stack", template.m_255036_(1).m_41739_(new CompoundTag()));
                  t.m_128405_("qty", qty);
                  t.m_128356_("reserved", reservedMoney);
                  t.m_128356_("exp", expiresAtTick);
                  t.m_128405_("status", status.ordinal());
                  return t;
            }

            public static Order load(CompoundTag t) {
                  Order o = new Order();
                  o.id = t.m_128454_("id");
                  o.buyer = t.m_128342_("buyer");
                  if (t.m_128403_("payerGroupId")) o.payerGroupId = t.m_128342_("payerGroupId");
                  o.template = ItemStack.m_41712_(t.m_128469_("stack"));
                  // Restores the single-item count unless the stack came back empty.
                  if (!o.template.m_41619_()) o.template.m_41764_(1);
                  o.qty = t.m_128451_("qty");
                  o.reservedMoney = t.m_128454_("reserved");
                  o.expiresAtTick = t.m_128454_("exp");
                  o.status = Status.values()[t.m_128451_("status")];
                  return o;
            }
      }

      private long nextId = 1L;
      private final Map<Long, Order> activeOrders = new LinkedHashMap<>();

      public static MarketOrdersSavedData get(ServerLevel level) {
            return level.m_8895_().m_164861_(MarketOrdersSavedData::load, MarketOrdersSavedData::new, DATA_NAME);
      }

      public static MarketOrdersSavedData get(MinecraftServer server) {
            return get(server.m_129783_());
      }

      /**
       * Adds an ACTIVE order with qty and price floored at 1. Nothing is charged here, but cancel
       * and expiry pay reservedMoney out, so the amount must already have been taken before this
       * is called.
       */
      public Order createOrder(UUID buyer, UUID payerGroupId, ItemStack template, int qty, long totalPrice, long expiresAtTick) {
            Order o = new Order();
            o.id = nextId++;
            o.buyer = buyer;
            o.payerGroupId = payerGroupId;
            o.template = template.m_255036_(1);
            o.qty = Math.max(1, qty);
            o.reservedMoney = Math.max(1, totalPrice);
            o.expiresAtTick = expiresAtTick;
            activeOrders.put(o.id, o);
            m_77762_();
            return o;
      }

      public Order getOrder(long id) {
            return activeOrders.get(id);
      }

      /**
       * Only the buyer can cancel an active order; the reservation is refunded and the order is
       * removed instead of being marked CANCELLED.
       */
      public boolean tryCancel(MinecraftServer server, UUID buyer, long orderId) {
            Order o = activeOrders.get(orderId);
            if (o == null) return false;
            if (o.status != Status.ACTIVE) return false;
            if (!o.buyer.equals(buyer)) return false;

            refundOrder(server, o);
            activeOrders.remove(orderId);
            m_77762_();
            return true;
      }

      /**
       * Fills an order in one go, refusing partial quantities. The fulfiller cannot be the buyer,
       * and blacklisted items are refused before the inventory is touched.
       */
      public boolean tryFulfill(MinecraftServer server, ServerPlayer fulfiller, long orderId) {
            Order o = activeOrders.get(orderId);
            if (o == null) return false;
            if (o.status != Status.ACTIVE) return false;
            if (fulfiller.m_20148_().equals(o.buyer)) return false;

            var shopBlacklist = ShopBlacklistSavedData.get(server);
            if (shopBlacklist.isBlacklisted(o.template)) return false;

            // Items are taken first; money moves only after the full quantity is in hand.
            int removed = removeExactFromInventory(fulfiller.m_150109_(), ItemKey.of(o.template), o.qty);
            // Example: the order wants 64 and the player holds 40; all 40 are removed, then handed
            // back as fresh stacks, possibly in other slots, and nothing is paid.
            if (removed != o.qty) {
                  if (removed > 0) giveToPlayer(fulfiller, o.template, removed);
                  return false;
            }

            // Pay fulfiller immediately
            BalanceSavedData balances = BalanceSavedData.get(server);
            // The fulfiller gets the whole reserved total in their wallet, whichever account the
            // buyer paid from.
            balances.add(fulfiller.m_20148_(), o.reservedMoney);

            // Deliver items to buyer via mailbox
            giveToMailbox(server, o.buyer, o.template, o.qty);

            activeOrders.remove(orderId);
            m_77762_();
            return true;
      }

      /**
       * Refunds and removes each order at or past its expiry tick; ids are collected first so the
       * map is not changed while it is being iterated.
       */
      public void processExpirations(MinecraftServer server) {
            long now = server.m_129783_().m_46467_();
            List<Long> remove = new ArrayList<>();
            for (Order o : activeOrders.values()) {
                  if (now < o.expiresAtTick) continue;
                  refundOrder(server, o);
                  remove.add(o.id);
            }
            for (Long id : remove) activeOrders.remove(id);
            if (!remove.isEmpty()) m_77762_();
      }

      /**
       * Returns the reservation to the group it was charged to when that group still exists,
       * otherwise to the buyer's own wallet.
       */
      private void refundOrder(MinecraftServer server, Order o) {
            GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
            BalanceSavedData balances = BalanceSavedData.get(server);
            if (o.payerGroupId != null && groups.getGroup(o.payerGroupId) != null) {
                  groups.refundGroupFunds(o.payerGroupId, o.buyer, o.reservedMoney, true);
            } else {
                  balances.add(o.buyer, o.reservedMoney);
            }
      }

      public List<Order> getActivePage(String query, int page, int pageSize) {
            List<Order> filtered = filtered(query, null);
            return pageSlice(filtered, page, pageSize);
      }

      public boolean hasMore(String query, int page, int pageSize) {
            List<Order> filtered = filtered(query, null);
            return (page + 1) * pageSize < filtered.size();
      }

      public List<Order> getMyActivePage(UUID buyer, String query, int page, int pageSize) {
            List<Order> filtered = filtered(query, buyer);
            return pageSlice(filtered, page, pageSize);
      }

      public boolean hasMoreMy(UUID buyer, String query, int page, int pageSize) {
            List<Order> filtered = filtered(query, buyer);
            return (page + 1) * pageSize < filtered.size();
      }

      /**
       * Same search as the auction listings: a trimmed, lower-cased substring of the registry id
       * or display name, optionally only one buyer's orders, newest id first.
       */
      private List<Order> filtered(String query, UUID onlyBuyer) {
            String q = (query == null ? "" : query.trim().toLowerCase());
            List<Order> out = new ArrayList<>();
            for (Order o : activeOrders.values()) {
                  if (onlyBuyer != null && !onlyBuyer.equals(o.buyer)) continue;
                  if (!q.isEmpty()) {
                        String reg = ForgeRegistries.ITEMS.getKey(o.template.m_41720_()).toString().toLowerCase();
                        String name = o.template.m_41786_().getString().toLowerCase();
                        if (!(reg.contains(q) || name.contains(q))) continue;
                  }
                  out.add(o);
            }
            out.sort((a, b) -> Long.compare(b.id, a.id));
            return out;
      }

      /**
       * Page numbers below 0 count as 0, and a page past the end is an empty list.
       */
      private static <T> List<T> pageSlice(List<T> list, int page, int pageSize) {
            int start = Math.max(0, page) * pageSize;
            if (start >= list.size()) return List.of();
            int end = Math.min(list.size(), start + pageSize);
            return list.subList(start, end);
      }

      /**
       * Takes up to amount matching items, first from the main slots and then from the offhand
       * slots, shrinking stacks in place, and returns how many were taken. A stack matches when
       * its ItemKey equals the template's.
       */
      private static int removeExactFromInventory(Inventory inv, ItemKey key, int amount) {
            int remaining = amount;

            for (int i = 0; i < inv.f_35974_.size() && remaining > 0; i++) {
                  ItemStack s = inv.f_35974_.get(i);
                  if (s.m_41619_()) continue;
                  if (!ItemKey.of(s).equals(key)) continue;
                  int take = Math.min(remaining, s.m_41613_());
                  s.m_41774_(take);
                  remaining -= take;
            }
            for (int i = 0; i < inv.f_35976_.size() && remaining > 0; i++) {
                  ItemStack s = inv.f_35976_.get(i);
                  if (s.m_41619_()) continue;
                  if (!ItemKey.of(s).equals(key)) continue;
                  int take = Math.min(remaining, s.m_41613_());
                  s.m_41774_(take);
                  remaining -= take;
            }

            return amount - remaining;
      }

      private static void giveToPlayer(ServerPlayer player, ItemStack template, int qty) {
            int remaining = qty;
            // Returns items in stacks no larger than the item's max; what does not fit is dropped.
            // The floor of 1 keeps the loop finite.
            int maxStack = Math.max(1, template.m_41741_());
            while (remaining > 0) {
                  int give = Math.min(maxStack, remaining);
                  player.m_150109_().m_150079_(template.m_255036_(give));
                  remaining -= give;
            }
      }

      /**
       * Mails qty in stacks capped at the item's max size, so 130 of a 64-stack item go out as 64,
       * 64 and 2.
       */
      private static void giveToMailbox(MinecraftServer server, UUID target, ItemStack template, int qty) {
            MailboxSavedData mailbox = MailboxSavedData.get(server);
            int remaining = qty;
            int maxStack = Math.max(1, template.m_41741_());
            while (remaining > 0) {
                  int give = Math.min(maxStack, remaining);
                  mailbox.add(server, target, template.m_255036_(give));
                  remaining -= give;
            }
      }

      @Override
      public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128356_("nextId", nextId);
            ListTag list = new ListTag();
            for (Order o : activeOrders.values()) list.add(o.save());
            tag.m_128365_("orders", list);
            return tag;
      }

      /**
       * Only ACTIVE orders are loaded; an order read with any other status is dropped.
       */
      public static MarketOrdersSavedData load(CompoundTag tag) {
            MarketOrdersSavedData data = new MarketOrdersSavedData();
            data.nextId = tag.m_128454_("nextId");
            ListTag list = tag.m_128437_("orders", 10);
            for (int i = 0; i < list.size(); i++) {
                  Order o = Order.load(list.m_128728_(i));
                  if (o.status == Status.ACTIVE) data.activeOrders.put(o.id, o);
            }
            return data;
      }
}
