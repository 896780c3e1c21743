/*
 * Keeps a per-player long balance keyed by UUID inside a world saved-data object stored under one
 * name. Runtime writes go through set, which clamps at zero; add and trySubtract are built on get
 * and set. The static get obtains the instance from the overworld's storage, using load or the
 * no-argument constructor. The override writes each entry as a compound holding "id" and "bal"
 * into a list named "balances", which load reads back.
 */
package com.jalvedex.econmc.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class BalanceSavedData extends SavedData {

    private static final String DATA_NAME = "econmc_balances";

    private final Map<UUID, Long> balances = new HashMap<>();

    public long get(UUID uuid) {
        return balances.getOrDefault(uuid, 0L);
    }

    public void set(UUID uuid, long amount) {
        // Negative results clamp to zero; for example, a balance of 5 plus a delta of -8 stores 0
        // rather than -3.
        balances.put(uuid, Math.max(0L, amount));
        m_77762_();
    }

    public void add(UUID uuid, long delta) {
        set(uuid, get(uuid) + delta);
    }

    public boolean trySubtract(UUID uuid, long cost) {
        long cur = get(uuid);
        // Returns false and changes nothing when the balance is short; an unknown UUID counts as
        // 0, so any positive cost fails.
        if (cur < cost) return false;
        set(uuid, cur - cost);
        return true;
    }

    public Map<UUID, Long> getAllBalancesSnapshot() {
        // return a copy so callers can't modify our internal map
        return new HashMap<>(balances);
    }


    // ---- Persistence helpers ----

    public static BalanceSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                BalanceSavedData::load,
                BalanceSavedData::new,
                DATA_NAME
        );
    }

    public static BalanceSavedData get(MinecraftServer server) {
        // Every caller of this overload shares the overworld's instance, so balances are
        // server-wide.
        ServerLevel overworld = server.m_129783_();
        return get(overworld);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Long> e : balances.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("id", e.getKey());
            entry.m_128356_("bal", e.getValue());
            list.add(entry);
        }
        tag.m_128365_("balances", list);
        return tag;
    }

    public static BalanceSavedData load(CompoundTag tag) {
        BalanceSavedData data = new BalanceSavedData();
        ListTag list = tag.m_128437_("balances", 10); // 10 = CompoundTag
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Values are put straight into the map, skipping set's clamp and the call that follows
            // it.
            data.balances.put(entry.m_128342_("id"), entry.m_128454_("bal"));
        }
        return data;
    }
}
