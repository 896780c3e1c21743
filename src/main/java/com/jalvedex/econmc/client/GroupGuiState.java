/*
 * Static client-side snapshot of the player's group view: whether they are in a group, the group
 * name, their own rank, the group balance, the group-funds permission, any pending invite and the
 * member list. setSnapshot overwrites every field in one call, and the getters read those values
 * back.
 */
package com.jalvedex.econmc.client;

import java.util.ArrayList;
import java.util.List;

public final class GroupGuiState {
    private static boolean inGroup = false;
    private static String groupName = "";
    /**
     * -1 means no rank. getMyRankName shows "-" for it and for any ordinal outside 0 to 2.
     */
    private static int myRankOrdinal = -1;
    private static long groupBalance = 0L;
    private static boolean canUseGroupFunds = false;
    private static String pendingInviteGroupName = "";
    private static final List<GroupGuiMemberEntry> members = new ArrayList<>();

    private GroupGuiState() {
    }

    public static boolean isInGroup() {
        return inGroup;
    }

    public static String getGroupName() {
        return groupName;
    }

    public static int getMyRankOrdinal() {
        return myRankOrdinal;
    }

    public static String getMyRankName() {
        return switch (myRankOrdinal) {
            case 0 -> "Leader";
            case 1 -> "Officer";
            case 2 -> "Member";
            default -> "-";
        };
    }

    public static long getGroupBalance() {
        return groupBalance;
    }

    public static boolean canUseGroupFunds() {
        return canUseGroupFunds;
    }

    public static String getPendingInviteGroupName() {
        return pendingInviteGroupName;
    }

    /**
     * Returns the live backing list, not a copy, so a held reference sees later snapshots.
     */
    public static List<GroupGuiMemberEntry> getMembers() {
        return members;
    }

    public static void setSnapshot(
            boolean inGroupValue,
            String groupNameValue,
            int myRankOrdinalValue,
            long groupBalanceValue,
            boolean canUseGroupFundsValue,
            String pendingInviteGroupNameValue,
            List<GroupGuiMemberEntry> memberList
    ) {
        inGroup = inGroupValue;
        // Null strings are stored as empty, so the name getters never return null.
        groupName = groupNameValue == null ? "" : groupNameValue;
        myRankOrdinal = myRankOrdinalValue;
        groupBalance = groupBalanceValue;
        canUseGroupFunds = canUseGroupFundsValue;
        pendingInviteGroupName = pendingInviteGroupNameValue == null ? "" : pendingInviteGroupNameValue;
        // A null member list leaves the list empty, so no stale members survive a new snapshot.
        members.clear();
        if (memberList != null) {
            members.addAll(memberList);
        }
    }
}
