/*
 * Keeps a world's server shop in two maps keyed by ItemKey: fixed buy prices, and sell entries
 * that carry a one-item prototype, a price, a stock limit and a tick-based restock cooldown. Each
 * mutator calls the inherited m_77762_ after it changes a map, and m_7176_ and load convert both
 * maps to and from the "buy" and "sell" tag lists. Page queries copy the matching entries into a
 * list, sort it by item id string and cut out one page. Sell queries first pass each entry through
 * refreshAndGetSell, so reading a page can restock entries and change stored state. Text filtering
 * goes through matchesQuery, which can scan item tags and caches per-item tag ids in a static map
 * shared by every instance.
 */
package com.jalvedex.econmc.data;

import com.jalvedex.econmc.util.ItemKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server Shop persistent data stored per world.
 */
public class ServerShopSavedData extends SavedData {
    /**
     * Passed to m_164861_ in get, together with load and the constructor, to identify this data.
     */
    private static final String DATA_NAME = "econmc_server_shop";

    // Buy entries: ItemKey -> price
    private final Map<ItemKey, Integer> buyPrices = new HashMap<>();

    // Sell entries: ItemKey -> details
    private final Map<ItemKey, SellEntry> sellEntries = new HashMap<>();

    /**
     * Immutable record of one sell listing; stock changes are made by building a new record and
     * putting it back, as refreshAndGetSell and updateSellEntryStock do. setSellEntry creates it
     * with stock equal to maxStock, maxStock at least 1 and cooldownTicks at least 0.
     * nextRestockTick is the tick at or after which refreshAndGetSell refills a limited entry;
     * unlimited entries hold 0.
     */
    public record SellEntry(
            ItemStack prototype,
            int price,
            int maxStock,
            int stock,
            long cooldownTicks,
            long nextRestockTick,
            boolean unlimited) {
    }

    // ---------------------------------------------------------------------
    // Buy operations
    // ---------------------------------------------------------------------

    public OptionalInt getBuyPrice(ItemKey key) {
        Integer p = buyPrices.get(key);
        return p == null ? OptionalInt.empty() : OptionalInt.of(p);
    }

    public void setBuyPrice(ItemKey key, int price) {
        buyPrices.put(key, price);
        // m_77762_ is called on every put, even when the same price was already stored.
        m_77762_();
    }

    public void removeBuy(ItemKey key) {
        // m_77762_ runs only when the key was present, so removing an unknown key changes nothing.
        if (buyPrices.remove(key) != null) {
            m_77762_();
        }
    }

    // ---------------------------------------------------------------------
    // Sell operations
    // ---------------------------------------------------------------------

    public void setSellEntry(ItemKey key, ItemStack proto, int price, int stock,
            long cooldownTicks, long nowTick) {
        // Delegates with unlimited set to false.
        setSellEntry(key, proto, price, stock, cooldownTicks, nowTick, false);
    }

    public void setSellEntry(ItemKey key, ItemStack proto, int price, int stock,
            long cooldownTicks, long nowTick,
            boolean unlimited) {
        // The stock argument becomes both maxStock and the starting stock, raised to at least 1,
        // so stock 0 or -5 gives a listing of 1.
        int max = Math.max(1, stock);
        // Negative cooldowns clamp to 0. A limited entry created at tick 1000 with cooldown 200
        // gets nextRestockTick 1200; refreshAndGetSell never reads that field for unlimited
        // entries.
        long cd = Math.max(0L, cooldownTicks);
        // If unlimited, restock is immediate/no-op
        long next = unlimited ? 0L : (nowTick + cd);
        // Stores proto.m_255036_(1) rather than proto itself. An existing entry for the key is
        // replaced, which resets its stock to full.
        SellEntry entry = new SellEntry(proto.m_255036_(1), price, max, max, cd, next, unlimited);
        sellEntries.put(key, entry);
        m_77762_();
    }

    public void removeSell(ItemKey key) {
        if (sellEntries.remove(key) != null) {
            m_77762_();
        }
    }

    public record BuyView(ItemKey key, int price) {
    }

    public record SellView(ItemKey key, SellEntry entry) {
    }

    /**
     * Builds a view of every buy entry, sorts the views and returns page pageIndex, with a
     * negative index treated as 0. With 25 entries and pageSize 10, page 2 gives start 20, end 25
     * and five views, while page 3 gives start 30 and an empty list.
     */
    public List<BuyView> getBuyPage(int pageIndex, int pageSize) {
        if (pageIndex < 0)
            pageIndex = 0;
        ArrayList<BuyView> all = new ArrayList<>();
        for (Map.Entry<ItemKey, Integer> e : buyPrices.entrySet()) {
            all.add(new BuyView(e.getKey(), e.getValue()));
        }
        // ArrayList.sort is stable, so keys that share an item id keep the order in which the
        // HashMap iterated them.
        all.sort(Comparator.comparing(v -> v.key().getItemId().toString()));
        int start = pageIndex * pageSize;
        if (start >= all.size())
            return List.of();
        int end = Math.min(all.size(), start + pageSize);
        return all.subList(start, end);
    }

    /**
     * Counts every buy entry, with no filter. For 25 entries and pageSize 10, page 1 gives 20 < 25
     * (true) and page 2 gives 30 < 25 (false). Unlike getBuyPage, it does not clamp a negative
     * pageIndex.
     */
    public boolean hasMoreBuyAfterPage(int pageIndex, int pageSize) {
        int count = buyPrices.size();
        return (pageIndex + 1) * pageSize < count;
    }

    /**
     * Same paging as getBuyPage, but each entry first goes through refreshAndGetSell with nowTick.
     * Viewing a page can therefore refill due entries, write the new records back into sellEntries
     * and call m_77762_, and the returned views carry the refreshed records.
     */
    public List<SellView> getSellPage(int pageIndex, int pageSize, long nowTick) {
        if (pageIndex < 0)
            pageIndex = 0;
        ArrayList<SellView> all = new ArrayList<>();
        for (Map.Entry<ItemKey, SellEntry> e : sellEntries.entrySet()) {
            SellEntry refreshed = refreshAndGetSell(e.getKey(), nowTick);
            if (refreshed != null)
                all.add(new SellView(e.getKey(), refreshed));
        }
        all.sort(Comparator.comparing(v -> v.key().getItemId().toString()));
        int start = pageIndex * pageSize;
        if (start >= all.size())
            return List.of();
        int end = Math.min(all.size(), start + pageSize);
        return all.subList(start, end);
    }

    /**
     * Counts sell entries without refreshing them. Refreshing never removes an entry, so this
     * count equals the size of getSellPage's full sorted list.
     */
    public boolean hasMoreSellAfterPage(int pageIndex, int pageSize) {
        int count = sellEntries.size();
        return (pageIndex + 1) * pageSize < count;
    }

    // Filtering helpers
    private static final Map<Item, List<String>> CACHED_TAG_IDS_BY_ITEM = new ConcurrentHashMap<>();

    /**
     * The query is trimmed and lower-cased, and a null or blank query matches every key. A query
     * starting with '#' searches tags using the rest of the text; any other query is a substring
     * test against the lower-cased registry id or display name, so "dia" matches an id containing
     * "diamond".
     */
    private static boolean matchesQuery(ItemKey key, String query) {
        if (query == null)
            return true;
        String q = query.trim().toLowerCase();
        if (q.isEmpty())
            return true;
        // Item resolved from the key's id through BuiltInRegistries.f_257033_; both tag checks
        // below use it.
        Item item = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(key.getItemId());
        if (q.startsWith("#")) {
            String tagNeedle = q.substring(1).trim();
            // A lone '#', or '#' followed only by spaces, matches everything.
            if (tagNeedle.isEmpty())
                return true;
            // fast-path: exact tag key
            net.minecraft.resources.ResourceLocation exact = net.minecraft.resources.ResourceLocation
                    .m_135820_(tagNeedle);
            // m_135820_ gives null when the needle does not parse as an id, and then only the
            // substring scans below run. If it parses and the item has exactly that tag, the scans
            // are skipped.
            if (exact != null) {
                net.minecraft.tags.TagKey<Item> tagKey = net.minecraft.tags.TagKey
                        .m_203882_(net.minecraft.core.registries.Registries.f_256913_,
                                exact);
                if (item.m_204114_()
                        .m_203656_(tagKey))
                    return true;
            }
            // fallback contains on tag ids
            final ItemStack stack = key.toStack(1);
            // First checks the tags of a one-item stack built from the key. itemHasTagSubstring
            // then repeats the substring search over the item's registry-derived tag ids.
            for (net.minecraft.tags.TagKey<Item> tk : (Iterable<net.minecraft.tags.TagKey<Item>>) stack
                    .m_204131_()::iterator) {
                String id = tk.f_203868_().toString().toLowerCase();
                if (id.contains(tagNeedle))
                    return true;
            }
            return itemHasTagSubstring(item, tagNeedle);
        } else {
            // Both haystacks are lower-cased to match the lower-cased query.
            String reg = key.getItemId().toString().toLowerCase();
            String name = key.toStack(1).m_41786_().getString().toLowerCase();
            return reg.contains(q) || name.contains(q);
        }
    }

    /**
     * On first use for an item, walks every tag pair from the registry's m_203612_ and keeps the
     * lower-cased ids of the tags the item's holder has. The list goes into
     * CACHED_TAG_IDS_BY_ITEM, which nothing here clears, so later calls for that item only scan
     * the stored list. needleLower must already be lower-case.
     */
    private static boolean itemHasTagSubstring(Item item, String needleLower) {
        List<String> tagIds = CACHED_TAG_IDS_BY_ITEM.computeIfAbsent(item, it -> {
            ArrayList<String> out = new ArrayList<>();
            net.minecraft.core.DefaultedRegistry<Item> reg = net.minecraft.core.registries.BuiltInRegistries.f_257033_;
            net.minecraft.core.Holder<Item> holder = reg.m_263177_(it);
            reg.m_203612_().forEach(pair -> {
                net.minecraft.tags.TagKey<Item> tk = pair.getFirst();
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
     * Same sorting and paging as getBuyPage, over only the entries that pass matchesQuery.
     */
    public List<BuyView> getBuyPageFiltered(String query, int pageIndex, int pageSize) {
        if (pageIndex < 0)
            pageIndex = 0;
        ArrayList<BuyView> all = new ArrayList<>();
        for (Map.Entry<ItemKey, Integer> e : buyPrices.entrySet()) {
            if (matchesQuery(e.getKey(), query)) {
                all.add(new BuyView(e.getKey(), e.getValue()));
            }
        }
        all.sort(Comparator.comparing(v -> v.key().getItemId().toString()));
        int start = pageIndex * pageSize;
        if (start >= all.size())
            return List.of();
        int end = Math.min(all.size(), start + pageSize);
        return all.subList(start, end);
    }

    /**
     * Runs matchesQuery over every buy entry on each call. The query must be the one given to
     * getBuyPageFiltered for the answer to fit that page.
     */
    public boolean hasMoreBuyAfterPageFiltered(String query, int pageIndex, int pageSize) {
        int count = 0;
        for (Map.Entry<ItemKey, Integer> e : buyPrices.entrySet()) {
            if (matchesQuery(e.getKey(), query))
                count++;
        }
        return (pageIndex + 1) * pageSize < count;
    }

    /**
     * Filters before refreshing, so only matching entries get restocked as a side effect of the
     * query.
     */
    public List<SellView> getSellPageFiltered(String query, int pageIndex, int pageSize, long nowTick) {
        if (pageIndex < 0)
            pageIndex = 0;
        ArrayList<SellView> all = new ArrayList<>();
        for (Map.Entry<ItemKey, SellEntry> e : sellEntries.entrySet()) {
            ItemKey key = e.getKey();
            if (!matchesQuery(key, query))
                continue;
            SellEntry refreshed = refreshAndGetSell(key, nowTick);
            if (refreshed != null)
                all.add(new SellView(key, refreshed));
        }
        all.sort(Comparator.comparing(v -> v.key().getItemId().toString()));
        int start = pageIndex * pageSize;
        if (start >= all.size())
            return List.of();
        int end = Math.min(all.size(), start + pageSize);
        return all.subList(start, end);
    }

    /**
     * Counts matches without calling refreshAndGetSell.
     */
    public boolean hasMoreSellAfterPageFiltered(String query, int pageIndex, int pageSize) {
        int count = 0;
        for (Map.Entry<ItemKey, SellEntry> e : sellEntries.entrySet()) {
            if (matchesQuery(e.getKey(), query))
                count++;
        }
        return (pageIndex + 1) * pageSize < count;
    }

    /**
     * Returns the stored entry after any due restock, or null when the key has no entry. An
     * unlimited entry is reset to full stock with nextRestockTick 0 whenever its stock differs
     * from maxStock. With cooldown 200, a limited entry due at 1200 and read at 1250 becomes full
     * with nextRestockTick 1450; read at 1199 it comes back unchanged. Every change is stored and
     * followed by m_77762_.
     */
    public SellEntry refreshAndGetSell(ItemKey key, long nowTick) {
        SellEntry e = sellEntries.get(key);
        if (e == null) {
            return null;
        }
        if (e.unlimited()) {
            // always full stock, no cooldown
            if (e.stock() != e.maxStock()) {
                SellEntry fixed = new SellEntry(e.prototype(), e.price(), e.maxStock(), e.maxStock(),
                        e.cooldownTicks(), 0L, true);
                sellEntries.put(key, fixed);
                m_77762_();
                return fixed;
            }
            return e;
        }
        // Restock is all or nothing: stock returns to maxStock, and the next window counts from
        // nowTick, not from the old due tick.
        if (nowTick >= e.nextRestockTick()) {
            SellEntry updated = new SellEntry(e.prototype(), e.price(), e.maxStock(), e.maxStock(),
                    e.cooldownTicks(), nowTick + e.cooldownTicks(),
                    false);
            sellEntries.put(key, updated);
            m_77762_();
            return updated;
        }
        return e;
    }

    /**
     * Replaces the entry for key with a record built by the caller, such as one with lower stock,
     * and ignores null. The new values are not checked, and a key not yet present is added.
     */
    public void updateSellEntryStock(ItemKey key, SellEntry updated) {
        if (updated == null)
            return;
        sellEntries.put(key, updated);
        m_77762_();
    }

    // ---------------------------------------------------------------------
    // Persistence
    // ---------------------------------------------------------------------

    public static ServerShopSavedData get(ServerLevel level) {
        // Passes load, the no-argument constructor and DATA_NAME to m_164861_ on the level's
        // m_8895_, so the data is looked up per level.
        return level.m_8895_().m_164861_(ServerShopSavedData::load, ServerShopSavedData::new, DATA_NAME);
    }

    public static ServerShopSavedData get(MinecraftServer server) {
        // Resolves through the level from m_129783_, so every caller of this overload reaches the
        // same shop data.
        return get(server.m_129783_());
    }

    /**
     * Writes each buy entry as a compound holding the key's getFullNbtCopy and its price. Each
     * sell entry also gets the prototype written by m_41739_ and every other SellEntry field,
     * under the names load reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag buy = new ListTag();
        for (Map.Entry<ItemKey, Integer> e : buyPrices.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128365_("key", e.getKey().getFullNbtCopy());
            t.m_128405_("price", e.getValue());
            buy.add(t);
        }
        tag.m_128365_("buy", buy);

        ListTag sell = new ListTag();
        for (Map.Entry<ItemKey, SellEntry> e : sellEntries.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128365_("key", e.getKey().getFullNbtCopy());
            SellEntry se = e.getValue();
            t.m_128365_("proto", se.prototype().m_41739_(new CompoundTag()));
            t.m_128405_("price", se.price());
            t.m_128405_("maxStock", se.maxStock());
            t.m_128405_("stock", se.stock());
            t.m_128356_("cooldown", se.cooldownTicks());
            t.m_128356_("nextRestock", se.nextRestockTick());
            t.m_128379_("unlimited", se.unlimited());
            sell.add(t);
        }
        tag.m_128365_("sell", sell);
        return tag;
    }

    /**
     * Rebuilds both maps from the "buy" and "sell" lists. Each key tag is parsed through withCount
     * so the stack has count 1 before ItemKey.of. Values skip the clamps that setSellEntry
     * applies, and a key that repeats in a list overwrites the earlier entry.
     */
    public static ServerShopSavedData load(CompoundTag tag) {
        ServerShopSavedData data = new ServerShopSavedData();

        ListTag buy = tag.m_128437_("buy", 10);
        for (int i = 0; i < buy.size(); i++) {
            CompoundTag t = buy.m_128728_(i);
            CompoundTag keyTag = t.m_128469_("key");
            ItemStack stack = ItemStack.m_41712_(withCount(keyTag, 1));
            ItemKey key = ItemKey.of(stack);
            data.buyPrices.put(key, t.m_128451_("price"));
        }

        ListTag sell = tag.m_128437_("sell", 10);
        for (int i = 0; i < sell.size(); i++) {
            CompoundTag t = sell.m_128728_(i);
            CompoundTag keyTag = t.m_128469_("key");
            ItemStack keyStack = ItemStack.m_41712_(withCount(keyTag, 1));
            ItemKey key = ItemKey.of(keyStack);
            ItemStack proto = ItemStack.m_41712_(t.m_128469_("proto"));
            long nextRestock = t.m_128454_("nextRestock");
            // Both reads of "unlimited" must be true for an unlimited entry; otherwise the entry
            // loads as limited.
            boolean unlimited = t.m_128441_("unlimited") && t.m_128471_("unlimited");
            SellEntry se = new SellEntry(
                    proto,
                    t.m_128451_("price"),
                    t.m_128451_("maxStock"),
                    t.m_128451_("stock"),
                    t.m_128454_("cooldown"),
                    nextRestock,
                    unlimited);
            data.sellEntries.put(key, se);
        }

        return data;
    }

    private static CompoundTag withCount(CompoundTag keyTag, int count) {
        // Copy of the key tag with a Count clamped to 1..127 so it parses as a stack
        CompoundTag tmp = keyTag.m_6426_();
        // Count 1 stays 1, 200 becomes 127 and 0 becomes 1; only the copy is changed, not keyTag.
        tmp.m_128344_("Count", (byte) Math.max(1, Math.min(127, count)));
        return tmp;
    }
}
