/*
 * Keeps a set of blacklisted item registry ids and matches stacks by item alone, ignoring any NBT
 * they carry. Lookups, additions and removals all resolve the stack through getItemId, and each
 * change that succeeds calls m_77762_. m_7176_ writes the ids as strings under "items" in
 * case-insensitive sorted order, and load reads them back, dropping any that no longer resolve to
 * an item.
 */
package com.jalvedex.econmc.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-side shop blacklist persisted per world.
 * Stores registry names of items blacklisted from the shop.
 */
public class ShopBlacklistSavedData extends SavedData {

    private static final String DATA_NAME = "econmc_shop_blacklist";
    private static final String TAG_ITEMS = "items";

    /**
     * The set keeps ids unique; the order written out comes from getIdsSnapshot's sort.
     */
    private final Set<ResourceLocation> items = new LinkedHashSet<>();

    public static ShopBlacklistSavedData get(MinecraftServer server) {
        // Resolved through the server's m_129783_ level, so each call on the same server reaches
        // one shared blacklist.
        return server.m_129783_().m_8895_().m_164861_(
                ShopBlacklistSavedData::load,
                ShopBlacklistSavedData::new,
                DATA_NAME);
    }

    public static ShopBlacklistSavedData load(CompoundTag tag) {
        ShopBlacklistSavedData data = new ShopBlacklistSavedData();
        ListTag list = tag.m_128437_(TAG_ITEMS, 8);
        for (int i = 0; i < list.size(); i++) {
            // Ids that fail to parse, resolve to null or resolve to Items.f_41852_ are skipped, so
            // the loaded set can be smaller than the saved list.
            ResourceLocation id = ResourceLocation.m_135820_(list.m_128778_(i));
            if (id != null) {
                Item item = ForgeRegistries.ITEMS.getValue(id);
                if (item != null && item != Items.f_41852_) {
                    data.items.add(id);
                }
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ResourceLocation id : getIdsSnapshot()) {
            list.add(StringTag.m_129297_(id.toString()));
        }
        tag.m_128365_(TAG_ITEMS, list);
        return tag;
    }

    /**
     * Returns false for any stack for which getItemId gives null.
     */
    public boolean isBlacklisted(ItemStack stack) {
        ResourceLocation id = getItemId(stack);
        return id != null && items.contains(id);
    }

    /**
     * True only when the id was new; adding the same item again returns false and skips m_77762_.
     */
    public boolean add(ItemStack stack) {
        ResourceLocation id = getItemId(stack);
        if (id == null)
            return false;
        boolean changed = items.add(id);
        if (changed)
            m_77762_();
        return changed;
    }

    public boolean remove(ItemStack stack) {
        ResourceLocation id = getItemId(stack);
        if (id == null)
            return false;
        boolean changed = items.remove(id);
        if (changed)
            m_77762_();
        return changed;
    }

    /**
     * Returns a sorted copy, so changing the result leaves the set as it was.
     */
    public List<ResourceLocation> getIdsSnapshot() {
        ArrayList<ResourceLocation> out = new ArrayList<>(items);
        out.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
        return out;
    }

    /**
     * Returns ItemStack.f_41583_ instead of null when the id no longer maps to a usable item.
     */
    public ItemStack createDisplayStack(ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_)
            return ItemStack.f_41583_;
        return new ItemStack(item);
    }

    /**
     * Null for a null stack, when m_41619_ is true, or for Items.f_41852_; otherwise the
     * ForgeRegistries key of the stack's item.
     */
    public static ResourceLocation getItemId(ItemStack stack) {
        if (stack == null || stack.m_41619_() || stack.m_41720_() == Items.f_41852_)
            return null;
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }
}
