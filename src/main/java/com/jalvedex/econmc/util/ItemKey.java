/*
 * Builds a hashable key for an item variant from a stack's registry id and its saved NBT with the
 * count removed, so stacks that differ only in amount give equal keys. The factory of creates a
 * key, and toStack rebuilds a stack of a chosen count from it. The hash is computed once in the
 * constructor from the serialized NBT, and hashCode reuses it.
 */
package com.jalvedex.econmc.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemKey {
    private final ResourceLocation itemId;
    // Full NBT incl "id" so we can restore exact item variants
    private final CompoundTag fullNbt;
    private final int hash;

    private ItemKey(ResourceLocation itemId, CompoundTag fullNbt) {
        this.itemId = itemId;
        this.fullNbt = fullNbt;
        this.hash = computeHash(itemId, fullNbt);
    }

    public static ItemKey of(ItemStack stack) {
        if (stack.m_41619_()) throw new IllegalArgumentException("ItemKey.of(empty)");
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // A stack whose item has no registry key cannot be keyed, so this fails rather than
        // storing a null id.
        if (id == null) throw new IllegalStateException("Unregistered item: " + stack.m_41720_());

        // Save full stack; strip count so it's a proper key
        CompoundTag saved = new CompoundTag();
        stack.m_41739_(saved); // includes id, tag, count, etc.
        saved.m_128473_("Count");
        return new ItemKey(id, saved);
    }

    public ItemStack toStack(int count) {
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        // An id missing from the registry yields the f_41583_ stack instead of failing.
        if (item == null) return ItemStack.f_41583_;
        CompoundTag tmp = fullNbt.m_6426_();
        // Count is clamped to 1..127 to fit the byte field: 200 becomes 127, and 0 or negatives
        // become 1.
        tmp.m_128344_("Count", (byte) Math.max(1, Math.min(127, count)));
        return ItemStack.m_41712_(tmp);
    }

    public ResourceLocation getItemId() { return itemId; }
    public CompoundTag getFullNbtCopy() { return fullNbt.m_6426_(); }

    // Hash of item id and serialized NBT
    private static int computeHash(ResourceLocation id, CompoundTag nbt) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            NbtIo.m_128941_(nbt, dos);
            dos.flush();
            return Objects.hash(id, Arrays.hashCode(baos.toByteArray()));
        } catch (Exception e) {
            return Objects.hash(id, nbt.toString());
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemKey other)) return false;
        if (!itemId.equals(other.itemId)) return false;
        return fullNbt.equals(other.fullNbt);
    }

    @Override public int hashCode() { return hash; }

    @Override public String toString() { return "ItemKey{" + itemId + ", nbt=" + fullNbt + "}"; }
}
