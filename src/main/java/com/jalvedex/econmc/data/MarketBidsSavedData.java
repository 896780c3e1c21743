/*
 * Stores timed auction listings for the econmc market and moves money and items as they are bid
 * on, cancelled or expire. Each accepted bid reserves its full amount from the bidder's group
 * funds or wallet and refunds the previous top bidder, so a listing holds one reservation at a
 * time. Expiry, run through processExpirations, pays the seller and mails the items to the winner,
 * or mails them back when there were no bids or the item is blacklisted. Listings sit in an
 * insertion-ordered map keyed by id, are saved as NBT with the next id, and each change flags the
 * data for saving.
 */
package com.jalvedex.econmc.data;

import com.jalvedex.econmc.util.CurrencyHelper;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public class MarketBidsSavedData extends SavedData {
      
      private static final String DATA_NAME = "econmc_market_bids";

      public enum Status { ACTIVE, SOLD, CANCELLED, EXPIRED }

      /**
       * One auction: the item is kept as a single-item template and qty says how many are sold
       * together, so 100 items are one template with qty 100. currentBid holds the starting price
       * until the first bid and the top reserved amount afterwards.
       */
      public static class BidListing {
            public long id;
            public UUID seller;
            public ItemStack template;  // count=1
            public int qty;

            public long currentBid;
            public UUID topBidder;      // null => no bids
            public UUID topBidderGroupId; // non-null if the top bid reserved from a group account

            public long expiresAtTick;
            public Status status = Status.ACTIVE;

            /**
             * Writes every field as NBT; the optional bidder fields are left out when null, and
             * status goes out as its ordinal, so the order of the Status constants is part of the
             * saved format.
             */
            public CompoundTag save() {
                  CompoundTag t = new CompoundTag();
                  t.m_128356_("id", id);
                  t.m_128362_("seller", seller);
                  t.m_128365_("stack", template.m_255036_(1).m_41739_(new CompoundTag()));
                  t.m_128405_("qty", qty);
                  t.m_128356_("currentBid", currentBid);
                  if (topBidder != null) t.m_128362_("topBidder", topBidder);
                  if (topBidderGroupId != null) t.m_128362_("topBidderGroupId", topBidderGroupId);
                  t.m_128356_("exp", expiresAtTick);
                  t.m_128405_("status", status.ordinal());
                  return t;
            }

            /**
             * Rebuilds a listing from the tags written by save; a missing topBidder key leaves the
             * field null, which the rest of the class reads as no bids yet.
             */
            public static BidListing load(CompoundTag t) {
                  BidListing b = new BidListing();
                  b.id = t.m_128454_("id");
                  b.seller = t.m_128342_("seller");
                  b.template = ItemStack.m_41712_(t.m_128469_("stack"));
                  // Forces the count back to 1 so the template keeps its single-item form; an
                  // empty stack is left as it is.
                  if (!b.template.m_41619_()) b.template.m_41764_(1);
                  b.qty = t.m_128451_("qty");
                  b.currentBid = t.m_128454_("currentBid");
                  if (t.m_128403_("topBidder")) b.topBidder = t.m_128342_("topBidder");
                  if (t.m_128403_("topBidderGroupId")) b.topBidderGroupId = t.m_128342_("topBidderGroupId");
                  b.expiresAtTick = t.m_128454_("exp");
                  b.status = Status.values()[t.m_128451_("status")];
                  return b;
            }
      }

      /**
       * Next id to hand out; ids only grow, so a higher id means a newer listing, which the
       * newest-first sort relies on.
       */
      private long nextId = 1L;
      /**
       * Insertion-ordered, so saving writes listings in the order they were created.
       */
      private final Map<Long, BidListing> listings = new LinkedHashMap<>();

      /**
       * Returns the instance held by the level's data storage, loading it from the saved tag or
       * creating an empty one on first use.
       */
      public static MarketBidsSavedData get(ServerLevel level) {
            return level.m_8895_().m_164861_(MarketBidsSavedData::load, MarketBidsSavedData::new, DATA_NAME);
      }

      public static MarketBidsSavedData get(MinecraftServer server) {
            return get(server.m_129783_());
      }

      /**
       * Registers a new ACTIVE listing with qty and starting bid floored at 1, so a request for 0
       * items at price 0 becomes 1 item at price 1. No items are taken from anyone here, yet
       * cancel and expiry mail qty items back to the seller.
       */
      public BidListing createListing(UUID seller, ItemStack template, int qty, long startingBid, long expiresAtTick) {
            BidListing b = new BidListing();
            b.id = nextId++;
            b.seller = seller;
            b.template = template.m_255036_(1);
            b.qty = Math.max(1, qty);
            b.currentBid = Math.max(1, startingBid);
            b.expiresAtTick = expiresAtTick;
            listings.put(b.id, b);
            m_77762_();
            return b;
      }

      public BidListing getListing(long id) {
            return listings.get(id);
      }

      /**
       * Accepts a bid only on an active listing, from someone other than the seller, strictly
       * above currentBid, for an item not blacklisted. The full amount is reserved before anything
       * else changes, so a failed payment leaves the listing untouched. Example: A holds 100 and B
       * bids 150; B is charged 150, A gets 100 back, and the listing shows B at 150.
       */
      public boolean placeBid(MinecraftServer server, ServerPlayer bidder, long id, long bidAmount) {
            BidListing b = listings.get(id);
            if (b == null || b.status != Status.ACTIVE) return false;
            if (bidder.m_20148_().equals(b.seller)) return false;
            if (bidAmount <= b.currentBid) return false;

            var shopBlacklist = ShopBlacklistSavedData.get(server);
            if (shopBlacklist.isBlacklisted(b.template)) return false;

            BalanceSavedData balances = BalanceSavedData.get(server);
            GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);

            // Capture group attribution for this bid.
            UUID bidderGroupId = groups.getAuthorizedFundingGroupId(bidder.m_20148_());

            // Reserve bid from new top bidder (group or wallet).
            boolean paid;
            if (bidderGroupId != null) {
                  paid = groups.trySpendGroupFunds(bidder.m_20148_(), bidAmount, true);
            } else {
                  paid = balances.trySubtract(bidder.m_20148_(), bidAmount);
            }
            if (!paid) return false;

            // If there is an existing top bidder, refund them before overwriting.
            if (b.topBidder != null) {
                  if (b.topBidderGroupId != null) {
                        GroupBalanceSavedData.GroupRecord group = groups.getGroup(b.topBidderGroupId);
                        // If the group no longer exists, the reserved amount goes to the bidder's
                        // own wallet instead.
                        if (group != null) {
                              groups.refundGroupFunds(b.topBidderGroupId, b.topBidder, b.currentBid, true);
                        } else {
                              balances.add(b.topBidder, b.currentBid);
                        }
                  } else {
                        balances.add(b.topBidder, b.currentBid);
                  }
            }

            b.topBidder = bidder.m_20148_();
            b.topBidderGroupId = bidderGroupId;
            b.currentBid = bidAmount;
            m_77762_();
            return true;
      }

      /**
       * Lets the seller withdraw a listing: the top bidder's reservation is returned by the same
       * rules as an outbid refund, the items are mailed back, and the listing is deleted rather
       * than marked CANCELLED.
       */
      public boolean tryCancel(MinecraftServer server, UUID seller, long id) {
            BidListing b = listings.get(id);
            if (b == null) return false;
            if (!b.seller.equals(seller)) return false;

            BalanceSavedData balances = BalanceSavedData.get(server);
            GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);

            // Refund top bidder reservation (if any), using group attribution when applicable.
            if (b.topBidder != null) {
                  if (b.topBidderGroupId != null) {
                        if (groups.getGroup(b.topBidderGroupId) != null) {
                              groups.refundGroupFunds(b.topBidderGroupId, b.topBidder, b.currentBid, true);
                        } else {
                              balances.add(b.topBidder, b.currentBid);
                        }
                  } else {
                        balances.add(b.topBidder, b.currentBid);
                  }
            }

            // Return inventory via mailbox
            giveToMailbox(server, b.seller, b.template, b.qty);

            listings.remove(id);
            m_77762_();
            return true;
      }

      /**
       * Settles each listing whose expiry tick is at or before the level's current game time. Ids
       * are collected and removed after the loop, because removing from the map while iterating
       * its values would throw ConcurrentModificationException.
       */
      public void processExpirations(MinecraftServer server) {
            long now = server.m_129783_().m_46467_();
            List<Long> remove = new ArrayList<>();
            for (BidListing b : listings.values()) {
                  if (now < b.expiresAtTick) continue;

                  var shopBlacklist = ShopBlacklistSavedData.get(server);
                  // A blacklisted item is not sold at expiry: the bid is refunded and the items go
                  // back, as in a cancel.
                  if (shopBlacklist.isBlacklisted(b.template)) {
                        // Refund top bidder, return inventory to seller via mailbox, delete listing.
                        BalanceSavedData balances = BalanceSavedData.get(server);
                        GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
                        if (b.topBidder != null) {
                              if (b.topBidderGroupId != null && groups.getGroup(b.topBidderGroupId) != null) {
                                    groups.refundGroupFunds(b.topBidderGroupId, b.topBidder, b.currentBid, true);
                              } else {
                                    balances.add(b.topBidder, b.currentBid);
                              }
                        }
                        giveToMailbox(server, b.seller, b.template, b.qty);
                        remove.add(b.id);
                        continue;
                  }

                  if (b.topBidder != null) {
                        // Sold: pay seller's balance, send item to buyer via mailbox
                        BalanceSavedData.get(server).add(b.seller, b.currentBid);
                        giveToMailbox(server, b.topBidder, b.template, b.qty);
                        ToastInboxSavedData.get(server).notifyAuctionSold(server, b.seller, b.template, b.currentBid, CurrencyHelper.symbol());

                        remove.add(b.id);
                  } else {
                        // No bids: return item to seller via mailbox
                        giveToMailbox(server, b.seller, b.template, b.qty);
                        remove.add(b.id);
                  }
            }
            for (Long id : remove) listings.remove(id);
            if (!remove.isEmpty()) m_77762_();
      }

      /**
       * Returns one page of all listings matching the query, newest first.
       */
      public List<BidListing> getActivePage(String query, int page, int pageSize) {
            List<BidListing> filtered = filtered(query, null);
            return pageSlice(filtered, page, pageSize);
      }

      /**
       * Example: page 1 with size 10 covers matches 10 to 19, so with 25 matches 20 < 25 and
       * another page exists.
       */
      public boolean hasMore(String query, int page, int pageSize) {
            List<BidListing> filtered = filtered(query, null);
            return (page + 1) * pageSize < filtered.size();
      }

      public List<BidListing> getMyActivePage(UUID seller, String query, int page, int pageSize) {
            List<BidListing> filtered = filtered(query, seller);
            return pageSlice(filtered, page, pageSize);
      }

      public boolean hasMoreMy(UUID seller, String query, int page, int pageSize) {
            List<BidListing> filtered = filtered(query, seller);
            return (page + 1) * pageSize < filtered.size();
      }

      /**
       * Case-insensitive substring search on the item's registry id or display name; a null or
       * blank query keeps everything, and a non-null seller limits results to that seller.
       * Example: " Diamond " becomes "diamond" and matches minecraft:diamond_sword.
       */
      private List<BidListing> filtered(String query, UUID seller) {
            String q = (query == null ? "" : query.trim().toLowerCase());
            List<BidListing> out = new ArrayList<>();
            for (BidListing b : listings.values()) {
                  if (seller != null && !seller.equals(b.seller)) continue;
                  if (!q.isEmpty()) {
                        String reg = ForgeRegistries.ITEMS.getKey(b.template.m_41720_()).toString().toLowerCase();
                        String name = b.template.m_41786_().getString().toLowerCase();
                        if (!(reg.contains(q) || name.contains(q))) continue;
                  }
                  out.add(b);
            }
            // Sorts by id descending, so the newest listings come first.
            out.sort((a, b) -> Long.compare(b.id, a.id));
            return out;
      }

      /**
       * Negative pages are clamped to 0. Example: 25 items, page 2, size 10 gives start 20 and end
       * 25, the last five. The result is a view of the list, not a copy.
       */
      private static <T> List<T> pageSlice(List<T> list, int page, int pageSize) {
            int start = Math.max(0, page) * pageSize;
            if (start >= list.size()) return List.of();
            int end = Math.min(list.size(), start + pageSize);
            return list.subList(start, end);
      }

      /**
       * Splits qty into stacks no larger than the item's max stack size, so 100 of a 64-stack item
       * arrive as 64 and 36; a max of at least 1 guarantees progress on each pass.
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

      /**
       * Saves nextId with the listings so ids continue after a restart instead of reusing old
       * ones.
       */
      @Override
      public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128356_("nextId", nextId);
            ListTag list = new ListTag();
            for (BidListing b : listings.values()) list.add(b.save());
            tag.m_128365_("bids", list);
            return tag;
      }

      /**
       * Reads the list of compound tags (NBT type 10) written on save and keys each listing by its
       * stored id.
       */
      public static MarketBidsSavedData load(CompoundTag tag) {
            MarketBidsSavedData data = new MarketBidsSavedData();
            data.nextId = tag.m_128454_("nextId");
            ListTag list = tag.m_128437_("bids", 10);
            for (int i = 0; i < list.size(); i++) {
                  BidListing b = BidListing.load(list.m_128728_(i));
                  data.listings.put(b.id, b);
            }
            return data;
      }
}
