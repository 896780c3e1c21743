/*
 * Builds and sends the group GUI snapshot for a player: their group's name, their rank, the group
 * balance, whether they may use group funds, any pending invite's group name and a sorted member
 * list. syncPlayer reads GroupBalanceSavedData and BalanceSavedData and sends one S2CGroupGuiData.
 * syncGroup repeats that for every online member of a group. resolveName supplies display names
 * for member rows and for sorting.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.GroupGuiMemberEntry;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/**
 * Holds only static methods, and the private constructor prevents instances.
 */
public final class GroupGuiSyncUtil {
    private GroupGuiSyncUtil() {}

    /**
     * A null player, or one whose server lookup is null, gets no message.
     */
    public static void syncPlayer(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
        BalanceSavedData balances = BalanceSavedData.get(server);

        GroupBalanceSavedData.GroupRecord group = groups.getGroupByPlayer(player.m_20148_());
        GroupBalanceSavedData.PendingInvite invite = groups.getInvite(player.m_20148_());

        // Outside a group, the name is empty, the rank is -1 and the balance is 0, and the member
        // list stays empty.
        boolean inGroup = group != null;
        String groupName = inGroup ? group.name : "";
        int myRankOrdinal = inGroup ? group.getRank(player.m_20148_()).ordinal() : -1;
        long groupBalance = inGroup ? group.balance : 0L;
        // Computed separately from group membership and sent as returned.
        boolean canUseGroupFunds = groups.canUseGroupFunds(player.m_20148_());

        String pendingInviteName = "";
        // The invite name stays empty if there is no invite or if the invited group ID no longer
        // resolves to a group.
        if (invite != null) {
            GroupBalanceSavedData.GroupRecord invitedGroup = groups.getGroup(invite.groupId);
            if (invitedGroup != null) {
                pendingInviteName = invitedGroup.name;
            }
        }

        List<GroupGuiMemberEntry> members = new ArrayList<>();
        if (group != null) {
            // The member keys are copied into a new list so sorting does not touch the group's own
            // map.
            List<UUID> ordered = new ArrayList<>(group.members.keySet());
            // Sorted first by rank ordinal in ascending order, then by resolved name ignoring
            // case, so two members of equal rank named "bob" and "Alice" come out Alice first.
            ordered.sort(
                    Comparator.comparingInt((UUID id) -> group.getRank(id).ordinal())
                            .thenComparing(id -> resolveName(server, id), String.CASE_INSENSITIVE_ORDER)
            );

            for (UUID memberId : ordered) {
                // Each row takes online status from the player list, marks the viewer's own row,
                // and pairs the member's personal balance with the group's deposited and spent
                // totals.
                members.add(new GroupGuiMemberEntry(
                        resolveName(server, memberId),
                        group.getRank(memberId).ordinal(),
                        server.m_6846_().m_11259_(memberId) != null,
                        memberId.equals(player.m_20148_()),
                        balances.get(memberId),
                        group.getTotalDeposited(memberId),
                        group.getTotalSpent(memberId)
                ));
            }
        }

        ModNetworking.sendToPlayer(player, new S2CGroupGuiData(
                inGroup,
                groupName,
                myRankOrdinal,
                groupBalance,
                canUseGroupFunds,
                pendingInviteName,
                members
        ));
    }

    /**
     * Only members currently found in the player list are sent a snapshot, and offline members are
     * skipped.
     */
    public static void syncGroup(MinecraftServer server, GroupBalanceSavedData.GroupRecord group) {
        if (server == null || group == null) {
            return;
        }

        for (UUID memberId : group.members.keySet()) {
            ServerPlayer member = server.m_6846_().m_11259_(memberId);
            if (member != null) {
                syncPlayer(member);
            }
        }
    }

    /**
     * Looks up a name from the online player first, then the profile cache, and otherwise uses a
     * placeholder.
     */
    private static String resolveName(MinecraftServer server, UUID id) {
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) {
            return online.m_36316_().getName();
        }

        // A cached profile is used only when it is present and has a non-null name.
        GameProfileCache cache = server.m_129927_();
        if (cache != null) {
            Optional<GameProfile> gp = cache.m_11002_(id);
            if (gp.isPresent() && gp.get().getName() != null) {
                return gp.get().getName();
            }
        }

        // UUID.toString is always 36 characters, so substring(0, 8) is safe and gives the digits
        // before the first dash, for example "Unknown (1a2b3c4d)".
        String s = id.toString();
        return "Unknown (" + s.substring(0, 8) + ")";
    }
}
