/*
 * Keeps the server-wide auction house: listings are keyed by id in creation order, persisted
 * through SavedData under one name, and shared through get. A listing stays ACTIVE until a cancel
 * or purchase briefly marks it LOCKED, and it is removed from the map when it expires, is
 * cancelled or is sold. The browse methods filter ACTIVE listings by a text or "#tag" query, may
 * sort them, and cut fixed-size pages. Each paired hasMore method reruns the same filter to tell
 * whether a next page exists. Items leaving a listing go to the seller's mailbox or the buyer's
 * inventory, split into capped parts.
 */
package com.jalvedex.econmc.data;

import com.jalvedex.econmc.net.C2SRequestAuctionPage;
import com.jalvedex.econmc.util.CurrencyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class AuctionHouseSavedData extends SavedData {
    private static final String DATA_NAME = "econmc_auction_house";

    public enum Status { ACTIVE, LOCKED, SOLD, CANCELLED, EXPIRED }

    /**
     * One sale offer: stack is a single-item template, and qty is how many units are sold together
     * for price. expiresAtTick is compared with the level time read in processExpirations.
     */
    public static class Listing {
        public long id;
        public UUID seller;
        public ItemStack stack;
        public int qty;
        public int price;
        public long expiresAtTick;
        public Status status = Status.ACTIVE;

        /**
         * Writes the stack with count 1 so the amount lives only in qty. Status is stored as its
         * ordinal, so reordering the Status constants would change what existing saves load as.
         */
        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128356_("id", id);
            t.m_128362_("seller", seller);
            ItemStack template = stack.m_41777_();
            template.m_41764_(1);
            t.m_128365_("stack", template.m_41739_(new CompoundTag()));
            t.m_128405_("qty", qty);
            t.m_128405_("price", price);
            t.m_128356_("exp", expiresAtTick);
            t.m_128405_("status", status.ordinal());
            return t;
        }

        /**
         * Reads back the layout that save writes; status is looked up by its ordinal.
         */
        public static Listing load(CompoundTag t) {
            Listing l = new Listing();
            l.id = t.m_128454_("id");
            l.seller = t.m_128342_("seller");
            l.stack = ItemStack.m_41712_(t.m_128469_("stack"));
            // Older saves kept the quantity in the stack count itself
            int storedCount = l.stack.m_41613_();
            if (!l.stack.m_41619_())
                l.stack.m_41764_(1);
            // If the qty key is missing, the stack's own count is used, at least 1. For example, a
            // stored count of 16 loads as qty 16, and a count of 0 gives qty 1.
            l.qty = t.m_128425_("qty", 3) ? t.m_128451_("qty") : Math.max(1, storedCount);
            l.price = t.m_128451_("price");
            l.expiresAtTick = t.m_128454_("exp");
            l.status = Status.values()[t.m_128451_("status")];
            return l;
        }
    }

    /**
     * Ids start at 1 and only grow. nextId is saved, so ids stay unique across restarts.
     */
    private long nextId = 1L;
    /**
     * LinkedHashMap keeps creation order, which the unsorted page methods return in, and gives
     * direct lookup by id.
     */
    private final Map<Long, Listing> listings = new LinkedHashMap<>();

    /**
     * Registers an ACTIVE listing with the next id. A null template becomes the empty stack, a
     * non-empty one is cut to one item, and qty below 1 is raised to 1, so qty 0 lists one unit.
     */
    public Listing createListing(UUID seller, ItemStack stackTemplate, int qty, int price, long expiresAtTick) {
        Listing l = new Listing();
        l.id = nextId++;
        l.seller = seller;
        l.stack = stackTemplate == null ? ItemStack.f_41583_ : stackTemplate.m_41777_();
        if (!l.stack.m_41619_())
            l.stack.m_41764_(1);
        l.qty = Math.max(1, qty);
        l.price = price;
        l.expiresAtTick = expiresAtTick;
        l.status = Status.ACTIVE;
        listings.put(l.id, l);
        m_77762_();
        return l;
    }

    /**
     * Each ACTIVE listing whose expiry tick has been reached sends its full qty to the seller's
     * mailbox. It is then dropped through the iterator, which lets it be removed while the loop is
     * still running. The check uses >=, so with now 2000, a listing expiring at 2000 is already
     * expired.
     */
    public void processExpirations(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        long now = level.m_46467_();
        Iterator<Map.Entry<Long, Listing>> it = listings.entrySet().iterator();
        while (it.hasNext()) {
            Listing l = it.next().getValue();
            if (l.status != Status.ACTIVE)
                continue;
            if (now >= l.expiresAtTick) {
                giveToMailbox(server, l.seller, l.stack, l.qty);
                l.status = Status.EXPIRED;
                it.remove();
                m_77762_();
            }
        }
    }

    /**
     * Loads or creates the single instance in this level's data storage under DATA_NAME. The
     * server overload resolves the level the same way each time, so all its callers share one
     * instance.
     */
    public static AuctionHouseSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(AuctionHouseSavedData::load, AuctionHouseSavedData::new,
                DATA_NAME);
    }

    public static AuctionHouseSavedData get(MinecraftServer server) {
        return get(server.m_129783_());
    }

    /**
     * Saves nextId and every stored listing in map order; load rebuilds the map from this list.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("nextId", nextId);
        ListTag list = new ListTag();
        for (Listing l : listings.values())
            list.add(l.save());
        tag.m_128365_("listings", list);
        return tag;
    }

    /**
     * Each listing is put under its saved id, so a repeated id would replace the earlier entry.
     */
    public static AuctionHouseSavedData load(CompoundTag tag) {
        AuctionHouseSavedData data = new AuctionHouseSavedData();
        data.nextId = tag.m_128454_("nextId");
        ListTag list = tag.m_128437_("listings", 10);
        for (int i = 0; i < list.size(); i++) {
            Listing l = Listing.load(list.m_128728_(i));
            data.listings.put(l.id, l);
        }
        return data;
    }

    /**
     * Collects ACTIVE listings in creation order. The size check runs after each listing, so the
     * walk stops as soon as limit entries are gathered.
     */
    public List<Listing> getActiveListings(int limit) {
        ArrayList<Listing> out = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE)
                out.add(l);
            if (out.size() >= limit)
                break;
        }
        return out;
    }

    public Listing getListing(long id) {
        return listings.get(id);
    }

    /**
     * Same walk as getActiveListings, restricted to listings whose seller equals the given id.
     */
    public List<Listing> getActiveListingsForSeller(UUID seller, int limit) {
        ArrayList<Listing> out = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE && l.seller.equals(seller))
                out.add(l);
            if (out.size() >= limit)
                break;
        }
        return out;
    }

    /**
     * Shared by all instances: for each Item, the lower-cased ids of the registry tags it belongs
     * to. Each list is built on its item's first tag search and reused after that.
     */
    private static final Map<Item, List<String>> CACHED_TAG_IDS_BY_ITEM = new ConcurrentHashMap<>();

    /**
     * Null or blank queries match everything. A query starting with # is a tag search: the text is
     * tried first as an exact tag id, then as a substring of the stack's own tags, then of the
     * cached registry tags for its item. Any other query is a substring test on the lower-cased
     * registry id or display name; for example, "ingot" matches any item whose id contains it.
     */
    private static boolean matchesQuery(ItemStack stack, String query) {
        if (query == null)
            return true;
        String q = query.trim().toLowerCase();
        if (q.isEmpty())
            return true;
        if (q.startsWith("#")) {
            String tagNeedle = q.substring(1).trim();
            if (tagNeedle.isEmpty())
                return true;
            net.minecraft.resources.ResourceLocation exact = net.minecraft.resources.ResourceLocation
                    .m_135820_(tagNeedle);
            // When exact is null, only the exact-tag test is skipped and the substring checks
            // still run.
            if (exact != null) {
                TagKey<Item> tagKey = TagKey.m_203882_(Registries.f_256913_, exact);
                if (stack.m_204117_(tagKey))
                    return true;
            }
            for (TagKey<Item> tk : (Iterable<TagKey<Item>>) stack.m_204131_()::iterator) {
                String id = tk.f_203868_().toString().toLowerCase();
                if (id.contains(tagNeedle))
                    return true;
            }
            return itemHasTagSubstring(stack.m_41720_(), tagNeedle);
        } else {
            String reg = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().toLowerCase();
            String name = stack.m_41786_().getString().toLowerCase();
            return reg.contains(q) || name.contains(q);
        }
    }

    /**
     * Fills the cache entry by scanning every tag in the item registry and keeping those the
     * item's holder belongs to. It then reports whether any cached id contains the lower-cased
     * needle.
     */
    private static boolean itemHasTagSubstring(Item item, String needleLower) {
        List<String> tagIds = CACHED_TAG_IDS_BY_ITEM.computeIfAbsent(item, it -> {
            List<String> out = new ArrayList<>();
            var reg = BuiltInRegistries.f_257033_;
            Holder<Item> holder = reg.m_263177_(it);
            reg.m_203612_().forEach(pair -> {
                TagKey<Item> tk = pair.getFirst();
                if (holder.m_203656_(tk)) {
                    out.add(tk.f_203868_().toString().toLowerCase());
                }
            });
            return out;
        });
        for (String id : tagIds) {
            if (id.contains(needleLower))
                return true;
        }
        return false;
    }

    /**
     * Filters ACTIVE matches in creation order, then slices one page. With 12 matches and pageSize
     * 5, pageIndex 2 gives start 10 and end 12, so two listings are returned; pageIndex 3 gives
     * start 15 and an empty list.
     */
    public List<Listing> getActiveListingsPageFiltered(String query, int pageIndex, int pageSize) {
        if (pageIndex < 0)
            pageIndex = 0;
        ArrayList<Listing> active = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE && matchesQuery(l.stack, query))
                active.add(l);
        }
        int start = pageIndex * pageSize;
        if (start >= active.size())
            return List.of();
        int end = Math.min(active.size(), start + pageSize);
        return active.subList(start, end);
    }

    /**
     * Counts the same matches to tell whether entries exist past this page. With 12 matches and
     * pageSize 5, pageIndex 1 gives 10 < 12, which is true; pageIndex 2 gives 15 < 12, which is
     * false.
     */
    public boolean hasMoreAfterPageFiltered(String query, int pageIndex, int pageSize) {
        int count = 0;
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE && matchesQuery(l.stack, query))
                count++;
        }
        return (pageIndex + 1) * pageSize < count;
    }

    /**
     * Works like getActiveListingsPageFiltered, but the matches are sorted before slicing, and a
     * pageSize of zero or less falls back to 5.
     */
    public List<Listing> getActiveListingsPageFilteredSorted(String query, C2SRequestAuctionPage.SortMode sortMode,
            int pageIndex, int pageSize) {
        if (pageIndex < 0)
            pageIndex = 0;
        if (pageSize <= 0)
            pageSize = 5;

        ArrayList<Listing> active = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE && matchesQuery(l.stack, query))
                active.add(l);
        }

        sortListings(active, sortMode);

        int start = pageIndex * pageSize;
        if (start >= active.size())
            return List.of();
        int end = Math.min(active.size(), start + pageSize);
        return active.subList(start, end);
    }

    /**
     * Rebuilds and sorts the same list with the same fallbacks, so its answer agrees with
     * getActiveListingsPageFilteredSorted for the same arguments.
     */
    public boolean hasMoreAfterPageFilteredSorted(String query, C2SRequestAuctionPage.SortMode sortMode,
            int pageIndex, int pageSize) {
        if (pageIndex < 0)
            pageIndex = 0;
        if (pageSize <= 0)
            pageSize = 5;

        ArrayList<Listing> active = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE && matchesQuery(l.stack, query))
                active.add(l);
        }
        sortListings(active, sortMode);
        return (pageIndex + 1) * pageSize < active.size();
    }

    /**
     * Sorts in place. Null or NONE puts the highest id, the newest listing, first. CHEAPEST orders
     * by ascending price, and every other mode by descending price. In both, equal prices put the
     * newest first: prices 5 (id 3), 5 (id 7) and 9 come out as id 7, id 3, then the 9 under
     * CHEAPEST.
     */
    private void sortListings(List<Listing> list, C2SRequestAuctionPage.SortMode sortMode) {
        if (sortMode == null)
            sortMode = C2SRequestAuctionPage.SortMode.NONE;
        if (sortMode == C2SRequestAuctionPage.SortMode.NONE) {
            list.sort((a, b) -> Long.compare(b.id, a.id));
            return;
        }
        if (sortMode == C2SRequestAuctionPage.SortMode.CHEAPEST) {
            list.sort((a, b) -> {
                int c = Integer.compare(a.price, b.price);
                if (c != 0)
                    return c;
                return Long.compare(b.id, a.id);
            });
            return;
        }
        list.sort((a, b) -> {
            int c = Integer.compare(b.price, a.price);
            if (c != 0)
                return c;
            return Long.compare(b.id, a.id);
        });
    }

    /**
     * Per-seller version of getActiveListingsPageFiltered, with the same paging arithmetic and
     * creation order.
     */
    public List<Listing> getMyActiveListingsPageFiltered(UUID seller, String query, int pageIndex, int pageSize) {
        if (pageIndex < 0)
            pageIndex = 0;
        ArrayList<Listing> active = new ArrayList<>();
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE && l.seller.equals(seller) && matchesQuery(l.stack, query))
                active.add(l);
        }
        int start = pageIndex * pageSize;
        if (start >= active.size())
            return List.of();
        int end = Math.min(active.size(), start + pageSize);
        return active.subList(start, end);
    }

    /**
     * Counts the same seller matches to tell whether a page exists after pageIndex.
     */
    public boolean hasMoreMyAfterPageFiltered(UUID seller, String query, int pageIndex, int pageSize) {
        int count = 0;
        for (Listing l : listings.values()) {
            if (l.status == Status.ACTIVE && l.seller.equals(seller) && matchesQuery(l.stack, query))
                count++;
        }
        return (pageIndex + 1) * pageSize < count;
    }

    /**
     * Only the seller may cancel, and only while the listing is ACTIVE. Marking it LOCKED before
     * mailing the items means a purchase or another cancel that reaches it in between is refused.
     */
    public boolean tryCancel(MinecraftServer server, UUID seller, long id) {
        Listing l = listings.get(id);
        if (l == null)
            return false;
        if (l.status != Status.ACTIVE)
            return false;
        if (!l.seller.equals(seller))
            return false;

        l.status = Status.LOCKED;
        m_77762_();
        giveToMailbox(server, seller, l.stack, l.qty);
        listings.remove(id);
        m_77762_();
        return true;
    }

    /**
     * Refuses a missing or non-ACTIVE listing, a seller buying their own listing, and a
     * blacklisted stack. It then locks the listing and charges the buyer's authorized funding
     * group if there is one, else the buyer's own balance.
     */
    public boolean tryPurchase(MinecraftServer server, ServerPlayer buyer, long id) {
        Listing l = listings.get(id);
        if (l == null)
            return false;
        if (l.status != Status.ACTIVE)
            return false;
        if (buyer.m_20148_().equals(l.seller))
            return false;
        if (ShopBlacklistSavedData.get(server).isBlacklisted(l.stack))
            return false;
        l.status = Status.LOCKED;
        m_77762_();

        BalanceSavedData balances = BalanceSavedData.get(server);
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
        java.util.UUID fundingGroupId = groups.getAuthorizedFundingGroupId(buyer.m_20148_());
        boolean paid;
        if (fundingGroupId != null) {
            paid = groups.trySpendGroupFunds(buyer.m_20148_(), l.price, true);
        } else {
            paid = balances.trySubtract(buyer.m_20148_(), l.price);
        }
        // If payment fails, the listing returns to ACTIVE so it can be bought again.
        if (!paid) {
            l.status = Status.ACTIVE;
            m_77762_();
            return false;
        }
        // The price goes to the seller's personal balance, and the seller is notified. The buyer
        // gets the items, with any overflow sent to the mailbox, and the listing is removed.
        balances.add(l.seller, l.price);
        ToastInboxSavedData.get(server).notifyAuctionSold(server, l.seller, l.stack, l.price, CurrencyHelper.symbol());
        giveToPlayerOrMailbox(server, buyer, l.stack, l.qty);
        listings.remove(id);
        m_77762_();
        return true;
    }

    /**
     * Works like tryCancel but skips the seller check and the lock; the full qty goes back to the
     * seller's mailbox.
     */
    public boolean adminCancelListing(MinecraftServer server, long id) {
        Listing l = listings.get(id);
        if (l == null)
            return false;
        if (l.status != Status.ACTIVE)
            return false;
        giveToMailbox(server, l.seller, l.stack, l.qty);
        listings.remove(id);
        m_77762_();
        return true;
    }

    /**
     * Does nothing for a null server or target, an empty template, or qty of 0 or less. Otherwise
     * it mails qty units in parts no bigger than max, which is at least 1; qty 100 with max 64
     * becomes 64 then 36.
     */
    private static void giveToMailbox(MinecraftServer server, UUID target, ItemStack template, int qty) {
        if (server == null || target == null)
            return;
        if (template == null || template.m_41619_())
            return;
        if (qty <= 0)
            return;
        MailboxSavedData mailbox = MailboxSavedData.get(server);
        int max = Math.max(1, template.m_41741_());
        int left = qty;
        while (left > 0) {
            int give = Math.min(left, max);
            ItemStack part = template.m_41777_();
            part.m_41764_(give);
            mailbox.add(server, target, part);
            left -= give;
        }
    }

    /**
     * Splits the same way as giveToMailbox, but each part is offered to the player's inventory
     * first and is mailed only if it isn't added.
     */
    private static void giveToPlayerOrMailbox(MinecraftServer server, ServerPlayer player, ItemStack template,
            int qty) {
        if (server == null || player == null)
            return;
        if (template == null || template.m_41619_())
            return;
        if (qty <= 0)
            return;
        MailboxSavedData mailbox = MailboxSavedData.get(server);
        int max = Math.max(1, template.m_41741_());
        int left = qty;
        while (left > 0) {
            int give = Math.min(left, max);
            ItemStack part = template.m_41777_();
            part.m_41764_(give);
            boolean added = player.m_150109_().m_36054_(part);
            if (!added)
                mailbox.add(server, player.m_20148_(), part);
            left -= give;
        }
    }
}
