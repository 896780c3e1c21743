/*
 * Sends a snapshot of the player's group state for the group screen. It covers membership, group
 * name, rank ordinal, group balance, whether group funds may be used, a pending invite's group
 * name and one row per member. The constructor turns null names into empty strings and a null
 * member list into an empty list, so encode writes every field without null checks. decode reads
 * the same fields back in the same order, and handle passes the whole snapshot to
 * GroupGuiState.setSnapshot on the client thread.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.GroupGuiMemberEntry;
import com.jalvedex.econmc.client.GroupGuiState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CGroupGuiData {

    public final boolean inGroup;
    public final String groupName;
    /**
     * Rank travels only as an int ordinal with no name, so sender and receiver must map the
     * numbers the same way.
     */
    public final int myRankOrdinal;

    public final long groupBalance;
    public final boolean canUseGroupFunds;

    /**
     * Holds an empty string rather than null when no name is given, because the constructor
     * replaces null.
     */
    public final String pendingInviteGroupName;

    public final List<GroupGuiMemberEntry> members;

    public S2CGroupGuiData(boolean inGroup,
                           String groupName,
                           int myRankOrdinal,
                           long groupBalance,
                           boolean canUseGroupFunds,
                           String pendingInviteGroupName,
                           List<GroupGuiMemberEntry> members) {
        this.inGroup = inGroup;
        // Converting null to an empty string here keeps encode from passing null to the string
        // writer.
        this.groupName = groupName == null ? "" : groupName;
        this.myRankOrdinal = myRankOrdinal;
        this.groupBalance = groupBalance;
        this.canUseGroupFunds = canUseGroupFunds;
        this.pendingInviteGroupName = pendingInviteGroupName == null ? "" : pendingInviteGroupName;
        // A null list becomes the immutable List.of(), while decoded messages always carry a fresh
        // ArrayList.
        this.members = members == null ? List.of() : members;
    }

    public static void encode(S2CGroupGuiData msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inGroup);
        // Every string in this message is written with a limit of 64, and decode reads each one
        // back with the same 64.
        buf.m_130072_(msg.groupName, 64);
        buf.writeInt(msg.myRankOrdinal);
        buf.writeLong(msg.groupBalance);
        buf.writeBoolean(msg.canUseGroupFunds);
        buf.m_130072_(msg.pendingInviteGroupName, 64);

        buf.m_130130_(msg.members.size());
        for (GroupGuiMemberEntry e : msg.members) {
            buf.m_130072_(e.name, 64);
            buf.writeInt(e.rankOrdinal);
            buf.writeBoolean(e.online);
            buf.writeBoolean(e.self);
            buf.writeLong(e.personalBalance);
            buf.writeLong(e.totalDeposited);
            buf.writeLong(e.totalSpent);
        }
    }

    public static S2CGroupGuiData decode(FriendlyByteBuf buf) {
        boolean inGroup = buf.readBoolean();
        String groupName = buf.m_130136_(64);
        int myRankOrdinal = buf.readInt();
        long groupBalance = buf.readLong();
        boolean canUseGroupFunds = buf.readBoolean();
        String pendingInviteGroupName = buf.m_130136_(64);

        int size = buf.m_130242_();
        List<GroupGuiMemberEntry> members = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so these reads follow encode's
            // order: name, rank, online, self, personal balance, total deposited, total spent.
            // Reordering the constructor's parameters would misread the buffer.
            members.add(new GroupGuiMemberEntry(
                    buf.m_130136_(64),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readLong()
            ));
        }

        return new S2CGroupGuiData(inGroup, groupName, myRankOrdinal, groupBalance, canUseGroupFunds, pendingInviteGroupName, members);
    }

    public static void handle(S2CGroupGuiData msg, Supplier<NetworkEvent.Context> ctx) {
        // The snapshot is applied on the client thread as one call, so GroupGuiState receives all
        // fields together.
        ctx.get().enqueueWork(() -> GroupGuiState.setSnapshot(
                msg.inGroup,
                msg.groupName,
                msg.myRankOrdinal,
                msg.groupBalance,
                msg.canUseGroupFunds,
                msg.pendingInviteGroupName,
                msg.members
        ));
        ctx.get().setPacketHandled(true);
    }
}
