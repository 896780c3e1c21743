/*
 * Holder for one member row in GroupGuiState's member list: name, rank ordinal, online and self
 * flags, personal balance, and deposited and spent totals.
 */
package com.jalvedex.econmc.client;

public class GroupGuiMemberEntry {
    public final String name;
    public final int rankOrdinal;
    public final boolean online;
    public final boolean self;
    public final long personalBalance;
    public final long totalDeposited;
    public final long totalSpent;

    public GroupGuiMemberEntry(String name, int rankOrdinal, boolean online, boolean self, long personalBalance, long totalDeposited, long totalSpent) {
        this.name = name;
        this.rankOrdinal = rankOrdinal;
        this.online = online;
        this.self = self;
        this.personalBalance = personalBalance;
        this.totalDeposited = totalDeposited;
        this.totalSpent = totalSpent;
    }

    /**
     * Ordinal 0 maps to Leader and 1 to Officer. Any other value, negatives included, maps to
     * Member, whereas GroupGuiState.getMyRankName shows "-" for unknown values.
     */
    public String rankName() {
        return switch (rankOrdinal) {
            case 0 -> "Leader";
            case 1 -> "Officer";
            default -> "Member";
        };
    }
}
