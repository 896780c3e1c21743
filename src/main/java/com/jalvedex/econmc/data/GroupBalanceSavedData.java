/*
 * Keeps server-side player groups with a shared money balance, member ranks and per-member deposit
 * and spend totals, and stores them as level saved data. Four maps hold the state: groups by id,
 * plus indexes from player to group, from lower-cased name to group, and from invited player to
 * pending invite. Each lifecycle method updates these maps together so the indexes match the
 * member lists. The Result-returning methods check membership and rank, change state, make the
 * same inherited call, then send chat or balance-sync messages. Deposits, withdrawals and
 * dismantling move money between a group and BalanceSavedData, and load rebuilds both indexes from
 * the saved member lists.
 */
package com.jalvedex.econmc.data;

import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CBalanceSync;
import com.jalvedex.econmc.util.CurrencyHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class GroupBalanceSavedData extends SavedData {
    private static final String DATA_NAME = "econmc_group_balances";
    /**
     * Names are 3 to 16 ASCII letters, digits, underscores or hyphens: "ab" fails on length and
     * "my team" fails on the space.
     */
    private static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9_\\-]{3,16}$");

    /**
     * Ranks are saved by ordinal in GroupRecord.save, so reordering or inserting constants changes
     * the rank of saved members; LEADER and OFFICER are the ranks allowed to use group funds.
     */
    public enum Rank {
        LEADER,
        OFFICER,
        MEMBER;

        public String display() {
            return switch (this) {
                case LEADER -> "Leader";
                case OFFICER -> "Officer";
                case MEMBER -> "Member";
            };
        }
    }

    /**
     * Mutable state of one group; the outer class keeps its indexes in step with members, so
     * membership should change through the outer methods rather than by editing this map directly.
     */
    public static class GroupRecord {
        public UUID id;
        public String name;
        public long balance;
        public long createdAtTick;

        /**
         * Insertion-ordered, so the saved member list, notifyGroup and getLeader all see members
         * in join order.
         */
        public final LinkedHashMap<UUID, Rank> members = new LinkedHashMap<>();
        /**
         * Per-player lifetime totals; kick and leave do not remove these entries when a member
         * goes.
         */
        public final HashMap<UUID, Long> totalDeposited = new HashMap<>();
        public final HashMap<UUID, Long> totalSpent = new HashMap<>();

        /**
         * Returns the first LEADER in join order, or null when no member holds that rank.
         */
        public UUID getLeader() {
            for (Map.Entry<UUID, Rank> e : members.entrySet()) {
                if (e.getValue() == Rank.LEADER) return e.getKey();
            }
            return null;
        }

        public int memberCount() {
            return members.size();
        }

        public boolean hasMember(UUID playerId) {
            return members.containsKey(playerId);
        }

        public Rank getRank(UUID playerId) {
            return members.get(playerId);
        }

        public long getTotalDeposited(UUID playerId) {
            return totalDeposited.getOrDefault(playerId, 0L);
        }

        public long getTotalSpent(UUID playerId) {
            return totalSpent.getOrDefault(playerId, 0L);
        }

        public void addDeposited(UUID playerId, long amount) {
            // Zero or negative amounts are ignored, so totals only grow here; safeAdd caps the sum
            // at Long.MAX_VALUE instead of wrapping.
            if (amount <= 0) return;
            totalDeposited.put(playerId, safeAdd(totalDeposited.getOrDefault(playerId, 0L), amount));
        }

        public void addSpent(UUID playerId, long amount) {
            if (amount <= 0) return;
            totalSpent.put(playerId, safeAdd(totalSpent.getOrDefault(playerId, 0L), amount));
        }

        /**
         * Clamps at zero: a spent total of 30 reduced by 50 becomes 0, not -20.
         */
        public void subtractSpent(UUID playerId, long amount) {
            if (amount <= 0) return;
            long cur = totalSpent.getOrDefault(playerId, 0L);
            totalSpent.put(playerId, Math.max(0L, cur - amount));
        }

        /**
         * Gives the player zero entries, so later reads and saves include every member even before
         * any money moves.
         */
        public void ensureMemberStats(UUID playerId) {
            totalDeposited.putIfAbsent(playerId, 0L);
            totalSpent.putIfAbsent(playerId, 0L);
        }

        /**
         * Writes the scalar fields, then members as player plus rank ordinal, then both total maps
         * as player plus amount lists; a null name is saved as an empty string.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("id", id);
            tag.m_128359_("name", name == null ? "" : name);
            tag.m_128356_("balance", balance);
            tag.m_128356_("createdAtTick", createdAtTick);

            ListTag memberList = new ListTag();
            for (Map.Entry<UUID, Rank> e : members.entrySet()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("player", e.getKey());
                mt.m_128405_("rank", e.getValue().ordinal());
                memberList.add(mt);
            }
            tag.m_128365_("members", memberList);

            ListTag depositList = new ListTag();
            for (Map.Entry<UUID, Long> e : totalDeposited.entrySet()) {
                CompoundTag dt = new CompoundTag();
                dt.m_128362_("player", e.getKey());
                dt.m_128356_("amount", e.getValue());
                depositList.add(dt);
            }
            tag.m_128365_("totalDeposited", depositList);

            ListTag spentList = new ListTag();
            for (Map.Entry<UUID, Long> e : totalSpent.entrySet()) {
                CompoundTag st = new CompoundTag();
                st.m_128362_("player", e.getKey());
                st.m_128356_("amount", e.getValue());
                spentList.add(st);
            }
            tag.m_128365_("totalSpent", spentList);

            return tag;
        }

        /**
         * Reverses save; negative balances and totals are clamped to zero, and members with no
         * saved stats get zero entries.
         */
        public static GroupRecord load(CompoundTag tag) {
            GroupRecord g = new GroupRecord();
            g.id = tag.m_128342_("id");
            g.name = tag.m_128461_("name");
            g.balance = Math.max(0L, tag.m_128454_("balance"));
            g.createdAtTick = tag.m_128454_("createdAtTick");

            ListTag memberList = tag.m_128437_("members", 10);
            for (int i = 0; i < memberList.size(); i++) {
                CompoundTag mt = memberList.m_128728_(i);
                UUID pid = mt.m_128342_("player");
                int ord = mt.m_128451_("rank");
                // A rank ordinal outside the enum, such as 7, falls back to MEMBER instead of
                // throwing.
                Rank rank = (ord >= 0 && ord < Rank.values().length) ? Rank.values()[ord] : Rank.MEMBER;
                g.members.put(pid, rank);
            }

            ListTag depositList = tag.m_128437_("totalDeposited", 10);
            for (int i = 0; i < depositList.size(); i++) {
                CompoundTag dt = depositList.m_128728_(i);
                g.totalDeposited.put(dt.m_128342_("player"), Math.max(0L, dt.m_128454_("amount")));
            }

            ListTag spentList = tag.m_128437_("totalSpent", 10);
            for (int i = 0; i < spentList.size(); i++) {
                CompoundTag st = spentList.m_128728_(i);
                g.totalSpent.put(st.m_128342_("player"), Math.max(0L, st.m_128454_("amount")));
            }

            for (UUID memberId : g.members.keySet()) {
                g.ensureMemberStats(memberId);
            }

            return g;
        }

        /**
         * Saturating addition: a base of Long.MAX_VALUE - 5 plus 10 gives Long.MAX_VALUE rather
         * than wrapping to a negative number.
         */
        private static long safeAdd(long base, long addend) {
            if (addend > 0 && base > Long.MAX_VALUE - addend) return Long.MAX_VALUE;
            if (addend < 0 && base < Long.MIN_VALUE - addend) return Long.MIN_VALUE;
            return base + addend;
        }
    }

    /**
     * An invite waiting for the target's answer; the target's id is the key in invitesByPlayer,
     * not a field here.
     */
    public static class PendingInvite {
        public UUID groupId;
        public UUID inviterId;
        public long createdAtTick;

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("groupId", groupId);
            tag.m_128362_("inviterId", inviterId);
            tag.m_128356_("createdAtTick", createdAtTick);
            return tag;
        }

        public static PendingInvite load(CompoundTag tag) {
            PendingInvite p = new PendingInvite();
            p.groupId = tag.m_128342_("groupId");
            p.inviterId = tag.m_128342_("inviterId");
            p.createdAtTick = tag.m_128454_("createdAtTick");
            return p;
        }
    }

    /**
     * Outcome of a player action; message is the text shown to the acting player, whether the
     * action succeeded or failed.
     */
    public record Result(boolean success, String message) {}

    /**
     * Groups by id in creation order; this is the main store, and the next two maps are derived
     * from it.
     */
    private final LinkedHashMap<UUID, GroupRecord> groups = new LinkedHashMap<>();
    /**
     * Maps each member id to its group id; save does not write it, and load rebuilds it from the
     * member lists.
     */
    private final HashMap<UUID, UUID> playerToGroup = new HashMap<>();
    /**
     * Keyed by lower-cased name, so "Team" and "team" collide; load also rebuilds this map.
     */
    private final HashMap<String, UUID> nameToGroup = new HashMap<>();
    /**
     * Holds at most one pending invite per player; a new invite replaces the previous one.
     */
    private final HashMap<UUID, PendingInvite> invitesByPlayer = new HashMap<>();

    public GroupBalanceSavedData() {
    }

    /**
     * Fetches the shared instance under DATA_NAME from the level's storage, passing load to read
     * an existing tag and the constructor to build a fresh one.
     */
    public static GroupBalanceSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                GroupBalanceSavedData::load,
                GroupBalanceSavedData::new,
                DATA_NAME
        );
    }

    /**
     * Delegates to the level that the server call returns, so the data lives in that level's
     * storage.
     */
    public static GroupBalanceSavedData get(MinecraftServer server) {
        return get(server.m_129783_());
    }


    // ---------- Queries ----------

    public GroupRecord getGroupByPlayer(UUID playerId) {
        // Does two lookups, player to group id and then id to record, and returns null if either
        // misses.
        UUID gid = playerToGroup.get(playerId);
        return gid == null ? null : groups.get(gid);
    }

    public GroupRecord getGroup(UUID groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public Rank getRank(UUID playerId) {
        GroupRecord g = getGroupByPlayer(playerId);
        return g == null ? null : g.getRank(playerId);
    }

    public PendingInvite getInvite(UUID playerId) {
        return invitesByPlayer.get(playerId);
    }

    public Collection<GroupRecord> getAllGroups() {
        // Read-only view of the live map values; later changes to the map show through, and the
        // records themselves stay mutable.
        return Collections.unmodifiableCollection(groups.values());
    }

    public boolean isInGroup(UUID playerId) {
        return playerToGroup.containsKey(playerId);
    }

    /**
     * A player with no group gets a null rank, so this returns false.
     */
    public boolean canUseGroupFunds(UUID playerId) {
        Rank rank = getRank(playerId);
        return rank == Rank.LEADER || rank == Rank.OFFICER;
    }

    /**
     * Gives the id of the group to charge, which a caller can later pass to refundGroupFunds even
     * if the player has left in between.
     */
    public UUID getAuthorizedFundingGroupId(UUID playerId) {
        if (!canUseGroupFunds(playerId)) return null;
        GroupRecord g = getGroupByPlayer(playerId);
        return g == null ? null : g.id;
    }

    /**
     * Debits the group of a LEADER or OFFICER. Non-positive amounts succeed without any change. A
     * shortfall, for example balance 100 and amount 150, returns false and changes nothing.
     * recordExpense decides whether the amount counts toward the player's totalSpent.
     */
    public boolean trySpendGroupFunds(UUID playerId, long amount, boolean recordExpense) {
        if (amount <= 0) return true;

        GroupRecord g = getGroupByPlayer(playerId);
        if (g == null) return false;

        Rank rank = g.getRank(playerId);
        if (rank != Rank.LEADER && rank != Rank.OFFICER) return false;
        if (g.balance < amount) return false;

        g.balance -= amount;
        g.ensureMemberStats(playerId);
        if (recordExpense) {
            g.addSpent(playerId, amount);
        }
        // Reached only on success; each failure path above returns before this call.
        m_77762_();
        return true;
    }

    /**
     * Credits the given group id rather than the player's current group; if that group no longer
     * exists, nothing happens.
     */
    public void refundGroupFunds(UUID groupId, UUID originalPlayerId, long amount, boolean reverseExpense) {
        if (amount <= 0) return;

        GroupRecord g = getGroup(groupId);
        if (g == null) return;

        g.balance = safeAdd(g.balance, amount);
        // With a null player the balance is still restored, but no per-member stats are touched.
        if (originalPlayerId != null) {
            g.ensureMemberStats(originalPlayerId);
            if (reverseExpense) {
                // Runs only with reverseExpense, mirroring recordExpense in trySpendGroupFunds;
                // the spent total is clamped at zero.
                g.subtractSpent(originalPlayerId, amount);
            }
        }
        m_77762_();
    }

    public static boolean isValidGroupName(String name) {
        // A null name is rejected before the pattern is applied.
        return name != null && VALID_NAME.matcher(name).matches();
    }

    // ---------- Group lifecycle ----------

    public Result createGroup(ServerPlayer leader, String rawName) {
        if (leader == null) return new Result(false, "Only players can do that.");

        // The name is trimmed before validation, so "  Alpha  " is accepted as "Alpha", and the
        // stored name keeps its case.
        String name = rawName == null ? "" : rawName.trim();
        if (!isValidGroupName(name)) {
            return new Result(false, "Group name must be 3-16 characters: letters, numbers, _ or -.");
        }

        if (isInGroup(leader.m_20148_())) {
            return new Result(false, "You are already in a group.");
        }

        // Uniqueness is checked case-insensitively; Locale.ROOT keeps the lowering the same
        // whatever the server locale is.
        String lowered = name.toLowerCase(Locale.ROOT);
        if (nameToGroup.containsKey(lowered)) {
            return new Result(false, "A group with that name already exists.");
        }

        GroupRecord g = new GroupRecord();
        g.id = UUID.randomUUID();
        g.name = name;
        g.balance = 0L;
        // Stores the creator's level time value as createdAtTick.
        g.createdAtTick = leader.m_284548_().m_46467_();
        g.members.put(leader.m_20148_(), Rank.LEADER);
        g.ensureMemberStats(leader.m_20148_());

        // All three maps are filled together, so the new group can be found by player, by id and
        // by name.
        groups.put(g.id, g);
        playerToGroup.put(leader.m_20148_(), g.id);
        nameToGroup.put(lowered, g.id);

        m_77762_();
        return new Result(true, "Created group \"" + g.name + "\".");
    }

    /**
     * Only the leader may invite, and only another player who is not already in a group; the
     * invite is stored before the chat message with accept and deny buttons goes out.
     */
    public Result invitePlayer(MinecraftServer server, ServerPlayer inviter, ServerPlayer target) {
        if (server == null || inviter == null || target == null) return new Result(false, "Invalid invite.");

        GroupRecord group = getGroupByPlayer(inviter.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        Rank rank = group.getRank(inviter.m_20148_());
        if (rank != Rank.LEADER) {
            return new Result(false, "Only the leader can invite players.");
        }

        if (inviter.m_20148_().equals(target.m_20148_())) {
            return new Result(false, "You cannot invite yourself.");
        }

        if (isInGroup(target.m_20148_())) {
            return new Result(false, target.m_7755_().getString() + " is already in a group.");
        }

        PendingInvite pending = new PendingInvite();
        pending.groupId = group.id;
        pending.inviterId = inviter.m_20148_();
        pending.createdAtTick = inviter.m_284548_().m_46467_();

        // Replaces any earlier invite the target holds, even one from another group.
        invitesByPlayer.put(target.m_20148_(), pending);
        m_77762_();

        sendInviteMessage(server, inviter, target, group);
        return new Result(true, "Invited " + target.m_7755_().getString() + " to " + group.name + ".");
    }

    public Result acceptInvite(MinecraftServer server, ServerPlayer player) {
        if (server == null || player == null) return new Result(false, "Only players can do that.");
        // Checked before the invite lookup, so a player already in a group is refused even with an
        // invite on record.
        if (isInGroup(player.m_20148_())) return new Result(false, "You are already in a group.");

        PendingInvite invite = invitesByPlayer.get(player.m_20148_());
        if (invite == null) {
            return new Result(false, "You do not have a pending group invite.");
        }

        GroupRecord group = groups.get(invite.groupId);
        // The invite points at a group that no longer exists, so it is discarded and the next
        // attempt reports no invite.
        if (group == null) {
            invitesByPlayer.remove(player.m_20148_());
            m_77762_();
            return new Result(false, "That group no longer exists.");
        }

        // Accepted invitees always start as MEMBER.
        group.members.put(player.m_20148_(), Rank.MEMBER);
        group.ensureMemberStats(player.m_20148_());

        playerToGroup.put(player.m_20148_(), group.id);
        invitesByPlayer.remove(player.m_20148_());
        m_77762_();

        // The inviter gets this message only if the lookup finds them; a null result skips it.
        ServerPlayer inviter = server.m_6846_().m_11259_(invite.inviterId);
        if (inviter != null) {
            inviter.m_213846_(Component.m_237113_(player.m_7755_().getString() + " joined your group \"" + group.name + "\".")
                    .m_130940_(ChatFormatting.GREEN));
        }

        // Sent after the join, so the new member, and the inviter if still a member, also receive
        // this broadcast.
        notifyGroup(server, group, Component.m_237113_(player.m_7755_().getString() + " joined the group.")
                .m_130940_(ChatFormatting.GREEN));

        return new Result(true, "You joined \"" + group.name + "\".");
    }

    public Result denyInvite(ServerPlayer player) {
        if (player == null) return new Result(false, "Only players can do that.");

        // remove returns the old invite, so lookup and deletion happen in one step, and the call
        // below runs only when something was removed.
        PendingInvite invite = invitesByPlayer.remove(player.m_20148_());
        if (invite == null) {
            return new Result(false, "You do not have a pending group invite.");
        }

        m_77762_();
        return new Result(true, "Invite declined.");
    }

    /**
     * Leader-only; moves a MEMBER to OFFICER. Checks run in the order membership, self, then
     * current rank, so the leader naming themselves gets the self message.
     */
    public Result promote(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) return new Result(false, "Invalid promotion.");

        GroupRecord group = getGroupByPlayer(actor.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        if (group.getRank(actor.m_20148_()) != Rank.LEADER) {
            return new Result(false, "Only the leader can promote members.");
        }

        if (!group.hasMember(target.m_20148_())) {
            return new Result(false, "That player is not in your group.");
        }

        if (actor.m_20148_().equals(target.m_20148_())) {
            return new Result(false, "You cannot promote yourself.");
        }

        Rank current = group.getRank(target.m_20148_());
        if (current == Rank.LEADER) {
            return new Result(false, "That player is already the leader.");
        }
        if (current == Rank.OFFICER) {
            return new Result(false, "That player is already an officer.");
        }

        group.members.put(target.m_20148_(), Rank.OFFICER);
        group.ensureMemberStats(target.m_20148_());
        m_77762_();

        return new Result(true, target.m_7755_().getString() + " is now an officer.");
    }

    /**
     * Leader-only; moves an OFFICER back to MEMBER, and the leader's own rank can never be changed
     * here.
     */
    public Result demote(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) return new Result(false, "Invalid demotion.");

        GroupRecord group = getGroupByPlayer(actor.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        if (group.getRank(actor.m_20148_()) != Rank.LEADER) {
            return new Result(false, "Only the leader can demote officers.");
        }

        if (!group.hasMember(target.m_20148_())) {
            return new Result(false, "That player is not in your group.");
        }

        if (actor.m_20148_().equals(target.m_20148_())) {
            return new Result(false, "You cannot demote yourself.");
        }

        Rank current = group.getRank(target.m_20148_());
        if (current == Rank.LEADER) {
            return new Result(false, "You cannot demote the leader.");
        }
        if (current == Rank.MEMBER) {
            return new Result(false, "That player is already a member.");
        }

        group.members.put(target.m_20148_(), Rank.MEMBER);
        group.ensureMemberStats(target.m_20148_());
        m_77762_();

        return new Result(true, target.m_7755_().getString() + " is now a member.");
    }

    /**
     * Leader-only removal of a member who is not the leader, also clearing any invite they hold;
     * their stat entries stay in the record.
     */
    public Result kick(MinecraftServer server, ServerPlayer actor, ServerPlayer target) {
        if (server == null || actor == null || target == null) return new Result(false, "Invalid kick.");

        GroupRecord group = getGroupByPlayer(actor.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        if (group.getRank(actor.m_20148_()) != Rank.LEADER) {
            return new Result(false, "Only the leader can kick members.");
        }

        if (!group.hasMember(target.m_20148_())) {
            return new Result(false, "That player is not in your group.");
        }

        if (actor.m_20148_().equals(target.m_20148_())) {
            return new Result(false, "Use /bal group dismantle if you are the leader.");
        }

        Rank targetRank = group.getRank(target.m_20148_());
        if (targetRank == Rank.LEADER) {
            return new Result(false, "You cannot kick the leader.");
        }

        // Membership and index entries are cleared before messaging, so the kicked player gets
        // only the direct message and not the group broadcast.
        group.members.remove(target.m_20148_());
        playerToGroup.remove(target.m_20148_());
        invitesByPlayer.remove(target.m_20148_());
        m_77762_();

        target.m_213846_(Component.m_237113_("You were kicked from \"" + group.name + "\".")
                .m_130940_(ChatFormatting.RED));

        notifyGroup(server, group, Component.m_237113_(target.m_7755_().getString() + " was kicked from the group.")
                .m_130940_(ChatFormatting.YELLOW));

        return new Result(true, "Kicked " + target.m_7755_().getString() + ".");
    }

    /**
     * Leaders are refused here and in kick, so neither path removes a group's leader; dismantle is
     * the only way out for a leader.
     */
    public Result leave(MinecraftServer server, ServerPlayer player) {
        if (server == null || player == null) return new Result(false, "Only players can do that.");

        GroupRecord group = getGroupByPlayer(player.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        Rank rank = group.getRank(player.m_20148_());
        if (rank == Rank.LEADER) {
            return new Result(false, "Leader cannot leave. Use /bal group dismantle.");
        }

        group.members.remove(player.m_20148_());
        playerToGroup.remove(player.m_20148_());
        invitesByPlayer.remove(player.m_20148_());
        m_77762_();

        notifyGroup(server, group, Component.m_237113_(player.m_7755_().getString() + " left the group.")
                .m_130940_(ChatFormatting.YELLOW));

        return new Result(true, "You left \"" + group.name + "\".");
    }

    /**
     * Pays the whole group balance into the leader's personal balance, drops every invite to this
     * group, frees all members, and removes the group and its name so the name can be reused.
     */
    public Result dismantle(MinecraftServer server, ServerPlayer leader) {
        if (server == null || leader == null) return new Result(false, "Only players can do that.");

        GroupRecord group = getGroupByPlayer(leader.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        if (group.getRank(leader.m_20148_()) != Rank.LEADER) {
            return new Result(false, "Only the leader can dismantle the group.");
        }

        long payout = group.balance;
        // An empty balance skips the transfer and the sync, but the result text still reports the
        // zero amount.
        if (payout > 0) {
            BalanceSavedData balances = BalanceSavedData.get(server);
            balances.add(leader.m_20148_(), payout);
            ModNetworking.sendToPlayer(leader, new S2CBalanceSync(balances.get(leader.m_20148_())));
        }

        // These invites point at this group id and would otherwise remain until the next load
        // filters them out.
        invitesByPlayer.entrySet().removeIf(e -> group.id.equals(e.getValue().groupId));

        // Iterates over a copy of the member ids, clearing each one's index entry.
        for (UUID memberId : new ArrayList<>(group.members.keySet())) {
            playerToGroup.remove(memberId);
            ServerPlayer online = server.m_6846_().m_11259_(memberId);
            // Members the lookup does not find get no message, and the leader is skipped because
            // the returned Result already tells them.
            if (online != null && !online.m_20148_().equals(leader.m_20148_())) {
                online.m_213846_(Component.m_237113_("Your group \"" + group.name + "\" was dismantled by the leader.")
                        .m_130940_(ChatFormatting.RED));
            }
        }

        groups.remove(group.id);
        nameToGroup.remove(group.name.toLowerCase(Locale.ROOT));
        m_77762_();

        return new Result(true, "Dismantled \"" + group.name + "\" and transferred " + CurrencyHelper.symbol() + payout + " to the leader.");
    }

    // ---------- Deposits / Withdrawals ----------

    public Result deposit(MinecraftServer server, ServerPlayer player, long amount) {
        if (server == null || player == null) return new Result(false, "Only players can do that.");
        if (amount <= 0) return new Result(false, "Amount must be positive.");

        GroupRecord group = getGroupByPlayer(player.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        // Money leaves the player first, and the group is credited only if trySubtract succeeds.
        // For example, a player with 40 who deposits 50 gets "Not enough money" and the group
        // stays unchanged.
        BalanceSavedData balances = BalanceSavedData.get(server);
        if (!balances.trySubtract(player.m_20148_(), amount)) {
            return new Result(false, "Not enough money.");
        }

        group.balance = safeAdd(group.balance, amount);
        group.ensureMemberStats(player.m_20148_());
        group.addDeposited(player.m_20148_(), amount);
        m_77762_();

        // Sends the player's new personal balance to their client after the change.
        ModNetworking.sendToPlayer(player, new S2CBalanceSync(balances.get(player.m_20148_())));
        return new Result(true, "Deposited " + CurrencyHelper.symbol() + amount + " into \"" + group.name + "\".");
    }

    public Result withdraw(MinecraftServer server, ServerPlayer player, long amount) {
        if (server == null || player == null) return new Result(false, "Only players can do that.");
        if (amount <= 0) return new Result(false, "Amount must be positive.");

        GroupRecord group = getGroupByPlayer(player.m_20148_());
        if (group == null) return new Result(false, "You are not in a group.");

        // Uses the same rank rule as trySpendGroupFunds: plain members may deposit but not
        // withdraw.
        Rank rank = group.getRank(player.m_20148_());
        if (rank != Rank.LEADER && rank != Rank.OFFICER) {
            return new Result(false, "Only leaders and officers can use group money.");
        }

        if (group.balance < amount) {
            return new Result(false, "Group does not have enough money.");
        }

        // The group is debited and the amount counted as spent before the player is credited. For
        // example, a group with 500 and a withdrawal of 200 leaves the group at 300, adds 200 to
        // the player and adds 200 to totalSpent.
        group.balance -= amount;
        group.ensureMemberStats(player.m_20148_());
        group.addSpent(player.m_20148_(), amount);
        m_77762_();

        BalanceSavedData balances = BalanceSavedData.get(server);
        balances.add(player.m_20148_(), amount);

        ModNetworking.sendToPlayer(player, new S2CBalanceSync(balances.get(player.m_20148_())));
        return new Result(true, "Used " + CurrencyHelper.symbol() + amount + " from \"" + group.name + "\".");
    }

    // ---------- Internal helpers ----------

    private static long safeAdd(long base, long addend) {
        // Same saturation as GroupRecord.safeAdd, applied here to group balances.
        if (addend > 0 && base > Long.MAX_VALUE - addend) return Long.MAX_VALUE;
        if (addend < 0 && base < Long.MIN_VALUE - addend) return Long.MIN_VALUE;
        return base + addend;
    }

    private void sendInviteMessage(MinecraftServer server, ServerPlayer inviter, ServerPlayer target, GroupRecord group) {
        // Sends the target one yellow line followed by [ACCEPT] and [DENY] parts; clicking a part
        // runs the matching command as that player, and hovering shows a hint.
        String inviterName = inviter.m_7755_().getString();

        Component accept = Component.m_237113_("[ACCEPT]")
                .m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bal group accept"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Join " + group.name))));

        Component deny = Component.m_237113_("[DENY]")
                .m_130938_(style -> style.m_131140_(ChatFormatting.RED)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bal group deny"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Decline this invite"))));

        target.m_213846_(Component.m_237113_(inviterName + " invited you to join group \"" + group.name + "\". ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(accept)
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(deny));
    }

    private void notifyGroup(MinecraftServer server, GroupRecord group, Component message) {
        // Members whose lookup returns null are skipped, and nothing is queued for them later.
        for (UUID memberId : group.members.keySet()) {
            ServerPlayer sp = server.m_6846_().m_11259_(memberId);
            if (sp != null) {
                sp.m_213846_(message);
            }
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes only groups and invites; the player and name indexes are derived data that load
        // rebuilds.
        ListTag groupList = new ListTag();
        for (GroupRecord g : groups.values()) {
            groupList.add(g.save());
        }
        tag.m_128365_("groups", groupList);

        ListTag inviteList = new ListTag();
        for (Map.Entry<UUID, PendingInvite> e : invitesByPlayer.entrySet()) {
            CompoundTag it = new CompoundTag();
            // Each invite is stored as the player id plus a nested invite tag, because the player
            // id is the map key.
            it.m_128362_("player", e.getKey());
            it.m_128365_("invite", e.getValue().save());
            inviteList.add(it);
        }
        tag.m_128365_("invites", inviteList);

        return tag;
    }

    /**
     * Rebuilds all four maps, loading groups first so that invites can be checked against them.
     */
    public static GroupBalanceSavedData load(CompoundTag tag) {
        GroupBalanceSavedData data = new GroupBalanceSavedData();

        ListTag groupList = tag.m_128437_("groups", 10);
        for (int i = 0; i < groupList.size(); i++) {
            GroupRecord g = GroupRecord.load(groupList.m_128728_(i));
            data.groups.put(g.id, g);
            // Uses the same Locale.ROOT lowering as createGroup, so name lookups match after a
            // reload.
            data.nameToGroup.put(g.name.toLowerCase(Locale.ROOT), g.id);
            for (UUID memberId : g.members.keySet()) {
                data.playerToGroup.put(memberId, g.id);
            }
        }

        ListTag inviteList = tag.m_128437_("invites", 10);
        for (int i = 0; i < inviteList.size(); i++) {
            CompoundTag it = inviteList.m_128728_(i);
            UUID playerId = it.m_128342_("player");
            PendingInvite invite = PendingInvite.load(it.m_128469_("invite"));
            // Drop invites to vanished groups or for players who already joined one
            if (data.groups.containsKey(invite.groupId) && !data.playerToGroup.containsKey(playerId)) {
                data.invitesByPlayer.put(playerId, invite);
            }
        }

        return data;
    }

    
}
