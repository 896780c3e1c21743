/*
 * Holds items waiting for players to collect, as a per-player list of stacks saved through
 * SavedData under one name. Each delivery appends to the list. When a server is given, it sends
 * the new count to the player if online, and shows a toast only when the mailbox goes from empty
 * to non-empty. Claiming either hands back the whole list, or moves stacks into the player's
 * inventory in order until one fails, then resyncs the count.
 */
package com.jalvedex.econmc.data;

import com.jalvedex.econmc.util.MailboxToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

public class MailboxSavedData extends SavedData {
    private static final String DATA_NAME = "econmc_mailbox";

    /**
     * Each list keeps stacks in arrival order. The count sent to players is the number of stacks,
     * not the number of items.
     */
    private final Map<UUID, List<ItemStack>> pending = new HashMap<>();

    /**
     * Without a server there is no status sync and no toast.
     */
    public void add(UUID playerId, ItemStack stack) {
        add(null, playerId, stack);
    }

    /**
     * Null or empty stacks are ignored. before and after bracket the append so the toast fires
     * only on a change from 0 to a positive count; a second delivery to a mailbox holding 1 syncs
     * count 2 with no toast.
     */
    public void add(MinecraftServer server, UUID playerId, ItemStack stack) {
        if (stack == null || stack.m_41619_())
            return;
        int before = getCount(playerId);
        pending.computeIfAbsent(playerId, k -> new ArrayList<>()).add(stack.m_41777_());
        m_77762_();
        int after = getCount(playerId);
        if (server != null) {
            syncStatus(server, playerId, after);
            if (before <= 0 && after > 0) {
                ServerPlayer sp = server.m_6846_().m_11259_(playerId);
                if (sp != null) {
                    MailboxToastUtil.sendMailboxToast(sp, stack, after);
                }
            }
        }
    }

    public int getCount(UUID playerId) {
        List<ItemStack> list = pending.get(playerId);
        return list == null ? 0 : list.size();
    }

    /**
     * Only an online player is sent the count.
     */
    private void syncStatus(MinecraftServer server, UUID playerId, int count) {
        ServerPlayer sp = server.m_6846_().m_11259_(playerId);
        if (sp != null) {
            com.jalvedex.econmc.net.ModNetworking.sendToPlayer(sp,
                    new com.jalvedex.econmc.net.S2CMailboxStatus(count));
        }
    }

    /**
     * Takes the player's whole list out of the map and hands it to the caller, with no status
     * sync. A player with no entry gets an empty list.
     */
    public List<ItemStack> claimAll(UUID playerId) {
        List<ItemStack> items = pending.remove(playerId);
        if (items == null)
            return List.of();
        m_77762_();
        return items;
    }

    /**
     * Moves stacks into the inventory in list order and stops at the first one that isn't added,
     * leaving it and the rest queued. With 5 stacks where the third fails, 2 are claimed and 3
     * remain. The entry is dropped only once its list is empty, and the new count is synced.
     */
    public int claimAll(MinecraftServer server, ServerPlayer player) {
        UUID id = player.m_20148_();
        List<ItemStack> list = pending.get(id);
        if (list == null || list.isEmpty())
            return 0;
        int claimed = 0;
        for (Iterator<ItemStack> it = list.iterator(); it.hasNext();) {
            ItemStack stack = it.next();
            boolean added = player.m_150109_().m_36054_(stack);
            if (!added)
                break;
            it.remove();
            claimed++;
        }
        if (list.isEmpty())
            pending.remove(id);
        m_77762_();
        if (server != null) {
            syncStatus(server, id, getCount(id));
        }
        return claimed;
    }

    public static MailboxSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(MailboxSavedData::load, MailboxSavedData::new, DATA_NAME);
    }

    public static MailboxSavedData get(MinecraftServer server) {
        return get(server.m_129783_());
    }

    /**
     * Writes one compound per player holding the id and the stack list, the shape load reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, List<ItemStack>> entry : pending.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.m_128362_("id", entry.getKey());
            ListTag items = new ListTag();
            for (ItemStack st : entry.getValue()) {
                items.add(st.m_41739_(new CompoundTag()));
            }
            p.m_128365_("items", items);
            players.add(p);
        }
        tag.m_128365_("players", players);
        return tag;
    }

    /**
     * Entries are loaded as saved. A stack that fails to read comes back empty and is skipped.
     */
    public static MailboxSavedData load(CompoundTag tag) {
        MailboxSavedData data = new MailboxSavedData();
        ListTag players = tag.m_128437_("players", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag p = players.m_128728_(i);
            UUID id = p.m_128342_("id");
            ListTag items = p.m_128437_("items", 10);
            List<ItemStack> list = new ArrayList<>();
            for (int j = 0; j < items.size(); j++) {
                ItemStack st = ItemStack.m_41712_(items.m_128728_(j));
                if (!st.m_41619_())
                    list.add(st);
            }
            // A player whose stacks all fail to read still gets an entry, with an empty list.
            data.pending.put(id, list);
        }
        return data;
    }
}
