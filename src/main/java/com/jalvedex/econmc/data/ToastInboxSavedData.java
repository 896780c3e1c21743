/*
 * Holds auction-sold events for sellers who are not online and replays them as toasts later.
 * notifyAuctionSold picks the path: an online seller gets a toast through ModularToastsAPI at
 * once, and anyone else gets a compound event appended to their list in pending. deliverAllTo
 * takes a player's whole list out of pending and sends its events. m_7176_ and load copy pending
 * to and from the "players" tag list.
 */
package com.jalvedex.econmc.data;

import com.jalvedex.modulartoasts.api.ModularToastsAPI;
import com.jalvedex.modulartoasts.api.Notification;
import com.jalvedex.modulartoasts.api.Notifications;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * Simple persistent inbox storing delivery events for players who were offline.
 * Queued events are delivered as toasts and cleared by deliverAllTo.
 */
public class ToastInboxSavedData extends SavedData {
    private static final String DATA_NAME = "econmc_toast_inbox";

    // Map of player -> list of events
    private final Map<UUID, List<CompoundTag>> pending = new HashMap<>();

    /**
     * Value of each event's "type" tag; deliverAllTo sends only events of this type.
     */
    private static final String TYPE_AUCTION_SOLD = "auction_sold";

    // ---------------------------------------------------------------------
    // Queue operations
    // ---------------------------------------------------------------------

    public void queueAuctionSold(UUID playerId, ItemStack sold, long amount, String currency) {
        // Stores the sold item with count 1, the amount, and the currency, which defaults to "$"
        // when null; events for a player keep the order in which they were queued.
        CompoundTag ev = new CompoundTag();
        ev.m_128359_("type", TYPE_AUCTION_SOLD);
        ev.m_128365_("item", sold.m_255036_(1).m_41739_(new CompoundTag()));
        ev.m_128356_("amount", amount);
        ev.m_128359_("currency", currency == null ? "$" : currency);

        pending.computeIfAbsent(playerId, k -> new ArrayList<>()).add(ev);
        m_77762_();
    }

    public void notifyAuctionSold(MinecraftServer server, UUID sellerId, ItemStack sold, long amount,
            String currency) {
        // A null lookup in m_6846_ means the seller is not online, so the event is queued instead.
        ServerPlayer online = server.m_6846_().m_11259_(sellerId);
        if (online != null) {
            // This path passes currency unchanged, without the "$" default that the queued path
            // applies.
            Notification toast = Notifications.auctionSold(sold.m_255036_(1), amount, currency, null);
            ModularToastsAPI.notify(online, toast);
        } else {
            queueAuctionSold(sellerId, sold, amount, currency);
        }
    }

    public int deliverAllTo(ServerPlayer player) {
        UUID id = player.m_20148_();
        // The list leaves pending before the loop, so events of any other type are dropped rather
        // than kept, and a player with nothing queued has no key.
        List<CompoundTag> list = pending.remove(id);
        if (list == null || list.isEmpty())
            return 0;
        int sent = 0;
        for (CompoundTag ev : list) {
            String type = ev.m_128461_("type");
            if (TYPE_AUCTION_SOLD.equals(type)) {
                ItemStack item = ItemStack.m_41712_(ev.m_128469_("item"));
                long amount = ev.m_128454_("amount");
                String currency = ev.m_128461_("currency");
                Notification toast = Notifications.auctionSold(item, amount, currency, null);
                ModularToastsAPI.notify(player, toast);
                sent++;
            }
        }
        // Runs whenever a non-empty list was removed, even if no event counted as sent.
        m_77762_();
        return sent;
    }

    // ---------------------------------------------------------------------
    // Persistence
    // ---------------------------------------------------------------------

    public static ToastInboxSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(ToastInboxSavedData::load, ToastInboxSavedData::new, DATA_NAME);
    }

    public static ToastInboxSavedData get(MinecraftServer server) {
        return get(server.m_129783_());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, List<CompoundTag>> entry : pending.entrySet()) {
            CompoundTag p = new CompoundTag();
            // Each player becomes a compound with the UUID under "id" and its events, each written
            // via m_6426_, under "events".
            p.m_128362_("id", entry.getKey());
            ListTag events = new ListTag();
            for (CompoundTag ev : entry.getValue()) {
                events.add(ev.m_6426_());
            }
            p.m_128365_("events", events);
            players.add(p);
        }
        tag.m_128365_("players", players);
        return tag;
    }

    public static ToastInboxSavedData load(CompoundTag tag) {
        ToastInboxSavedData data = new ToastInboxSavedData();
        ListTag players = tag.m_128437_("players", 10);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag p = players.m_128728_(i);
            // A later entry with the same id replaces the earlier list.
            UUID id = p.m_128342_("id");
            ListTag events = p.m_128437_("events", 10);
            List<CompoundTag> list = new ArrayList<>();
            for (int j = 0; j < events.size(); j++) {
                list.add(events.m_128728_(j).m_6426_());
            }
            data.pending.put(id, list);
        }
        return data;
    }
}
