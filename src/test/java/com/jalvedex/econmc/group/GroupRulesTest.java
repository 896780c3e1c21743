/*
 * Checks the group rules through player commands and raw group-screen packets. Only the leader
 * manages members and ranks; only leaders and officers spend group funds, which cannot go below
 * zero. Invites go only to players outside groups, and the newest one wins. Dismantling frees
 * everyone. The expenses report counts group-paid orders until they are refunded. miners() builds
 * a four-rank setup used by most tests.
 */
package com.jalvedex.econmc.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.client.GroupGuiState;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData.Rank;
import com.jalvedex.econmc.data.MarketOrdersSavedData;
import com.jalvedex.econmc.net.C2SGroupGuiAction;
import com.jalvedex.econmc.net.C2SGroupGuiAction.Action;
import com.jalvedex.econmc.net.ModNetworking;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The group rules jobs 9-12 and 20 rest on: ranks, funds, invites, the leader's way out, the expenses report. */
class GroupRulesTest extends HostTestSupport {

    GroupBalanceSavedData groups() {
        return GroupBalanceSavedData.get(host.server);
    }

    /** Miners: alice leader ($500), bob officer ($100), carol member ($100); dave ($100) is outside. */
    void miners() {
        run("join alice", "join bob", "join carol", "join dave", "op alice",
                "/eco give alice 500", "/eco give bob 100", "/eco give carol 100", "/eco give dave 100",
                "alice /bal group create Miners",
                "alice /bal group invite bob", "bob /bal group accept", "alice /bal group promote bob",
                "alice /bal group invite carol", "carol /bal group accept");
    }

    @Test
    void onlyTheLeaderManagesMembersAndRanks() {
        miners();
        List<String> officer = run("bob /bal group invite dave", "bob /bal group promote carol",
                "bob /bal group demote carol", "bob /bal group kick carol", "bob /bal group dismantle");
        assertShown(officer, "[bob] Only the leader can invite players.");
        assertShown(officer, "[bob] Only the leader can promote members.");
        assertShown(officer, "[bob] Only the leader can demote officers.");
        assertShown(officer, "[bob] Only the leader can kick members.");
        assertShown(officer, "[bob] Only the leader can dismantle the group.");

        List<String> leader = run("alice /bal group promote alice", "alice /bal group promote bob",
                "alice /bal group demote carol", "alice /bal group demote alice",
                "alice /bal group kick alice", "alice /bal group kick dave");
        assertShown(leader, "[alice] You cannot promote yourself.");
        assertShown(leader, "[alice] That player is already an officer.");
        assertShown(leader, "[alice] That player is already a member.");
        assertShown(leader, "[alice] You cannot demote yourself.");
        assertShown(leader, "[alice] Use /bal group dismantle if you are the leader.");
        assertShown(leader, "[alice] That player is not in your group.");

        assertEquals(Rank.LEADER, groups().getRank(id("alice")));
        assertEquals(Rank.OFFICER, groups().getRank(id("bob")));
        assertEquals(Rank.MEMBER, groups().getRank(id("carol")));
        assertNull(groups().getInvite(id("dave")));
        assertEquals(3, groups().getGroupByPlayer(id("alice")).memberCount());
    }

    @Test
    void onlyLeadersAndOfficersSpendGroupFundsAndFundsNeverGoNegative() {
        miners();
        // carol's deposit puts 50 in the group and leaves her 50.
        run("carol /bal group deposit 50");
        assertShown(run("carol /bal group withdraw 1"), "[carol] Only leaders and officers can use group money.");
        // A plain member's order is paid from her own money (50 - 20 = 30), so the order records
        // no paying group.
        assertShown(run("carol /order minecraft:dirt 1 20"), "[carol] Created order #1");
        assertShown(run("bob /bal group withdraw 10"), "[bob] Used $10 from \"Miners\".");
        // bob's earlier 10 left the group at 40, so 41 is refused.
        assertShown(run("bob /bal group withdraw 41"), "[bob] Group does not have enough money.");
        // bob's own $110 would cover $41, yet the order is refused. An officer's order is charged
        // to the group's $40 without falling back to personal money.
        assertShown(run("bob /order minecraft:dirt 1 41"), "[bob] Not enough money.");
        assertShown(run("dave /bal group deposit 1"), "[dave] You are not in a group.");
        // carol holds 30, so depositing 31 fails.
        assertShown(run("carol /bal group deposit 31"), "[carol] Not enough money.");

        assertEquals(40, groups().getGroupByPlayer(id("alice")).balance);
        assertEquals(110, balance("bob"));
        assertEquals(30, balance("carol"));
        assertNull(MarketOrdersSavedData.get(host.server).getOrder(1).payerGroupId);
        assertNull(MarketOrdersSavedData.get(host.server).getOrder(2));
    }

    @Test
    void invitesGoOnlyToPlayersOutsideGroupsAndOnlyTheLatestCounts() {
        miners();
        run("join erin", "dave /bal group create Diggers");
        // dave now leads Diggers, so he cannot be invited.
        List<String> refused = run("alice /bal group invite alice", "alice /bal group invite dave");
        assertShown(refused, "[alice] You cannot invite yourself.");
        assertShown(refused, "[alice] dave is already in a group.");
        assertNull(groups().getInvite(id("dave")));

        run("alice /bal group invite erin", "erin /bal group deny");
        // A denied invite is gone, so a later accept has nothing to accept.
        assertShown(run("erin /bal group accept"), "[erin] You do not have a pending group invite.");
        run("alice /bal group invite erin", "dave /bal group invite erin");
        // dave's invite came after alice's and replaced it, so erin joins Diggers.
        assertShown(run("erin /bal group accept"), "[erin] You joined \"Diggers\".");
        assertEquals(groups().getGroupByPlayer(id("dave")), groups().getGroupByPlayer(id("erin")));

        run("alice /bal group kick carol", "alice /bal group invite carol", "carol /bal group create Solo");
        // Founding Solo made carol a leader, so the invite she still holds from alice can no
        // longer be accepted.
        assertShown(run("carol /bal group accept"), "[carol] You are already in a group.");
        assertEquals(Rank.LEADER, groups().getRank(id("carol")));
    }

    @Test
    void theLeaderCannotLeaveAndDismantlingFreesEverything() {
        miners();
        run("join erin", "alice /bal group deposit 70", "alice /bal group invite erin");
        // The leader's only way out is dismantling, so leave is refused and alice stays leader.
        assertShown(run("alice /bal group leave"), "[alice] Leader cannot leave. Use /bal group dismantle.");
        assertEquals(Rank.LEADER, groups().getRank(id("alice")));

        run("alice /bal group dismantle");
        // The 70 deposited goes back to alice, restoring 500.
        assertEquals(500, balance("alice"));
        // Dismantling also drops erin's pending invite, and bob is now outside any group.
        assertShown(run("erin /bal group accept"), "[erin] You do not have a pending group invite.");
        assertShown(run("bob /bal group leave"), "[bob] You are not in a group.");
        // The lowercase name is accepted once "Miners" no longer exists, and alice can join as a
        // plain member.
        assertShown(run("bob /bal group create miners"), "[bob] Created group \"miners\".");
        assertShown(run("bob /bal group invite alice", "alice /bal group accept"), "[alice] You joined \"miners\".");
        assertEquals(Rank.MEMBER, groups().getRank(id("alice")));
    }

    @Test
    void expensesCountWithdrawalsAndGroupPaidOrdersUntilRefunded() throws Exception {
        // Shortening order life to one day lets the test run it out: 24 × 60 × 60 × 20 = 1,728,000
        // ticks.
        setConfig("market", "orderDurationDays", "1");
        miners();
        // alice's withdrawal of 20 and bob's $40 officer order are charged to the group. carol's
        // $10 order is paid from her own money, so her expense stays $0.
        run("carol /bal group deposit 30", "alice /bal group deposit 100", "alice /bal group withdraw 20",
                "bob /order minecraft:dirt 2 40", "carol /order minecraft:dirt 1 10");

        List<String> all = run("alice /bal group expenses");
        assertShown(all, "[alice] - alice  —  $20");
        assertShown(all, "[alice] - bob  —  $40");
        assertShown(all, "[alice] - carol  —  $0");
        // A plain member sees only her own totals and the roster with ranks, not the other
        // members' " — " amounts.
        List<String> own = run("carol /bal group expenses", "carol /bal group check", "carol /bal group info");
        assertShown(own, "[carol] Your total spent from group funds: $0");
        assertShown(own, "[carol] Your total deposited: $30");
        assertShown(own, "[carol] - bob (Officer)");
        assertNotShown(own, "  —  ");

        // The extra 100 ticks carry past the one-day expiry, and the refund clears bob's $40 from
        // the report.
        run("tick 1728000", "tick 100");
        assertShown(run("alice /bal group expenses"), "[alice] - bob  —  $0");
    }

    @Test
    void groupScreenActionsNeedOnlineTargetsAndLeaveTheClientOutOfADismantledGroup() {
        run("join alice", "op alice", "/eco give alice 500");
        // Packets go straight through the channel as the screen would send them, without opening
        // it. Inviting an unknown name fails because the target must be online.
        ModNetworking.CHANNEL.sendToServer(new C2SGroupGuiAction(Action.CREATE, "Miners", 0));
        ModNetworking.CHANNEL.sendToServer(new C2SGroupGuiAction(Action.INVITE, "nobody", 0));
        assertShown(run(), "Player must be online.");
        ModNetworking.CHANNEL.sendToServer(new C2SGroupGuiAction(Action.DEPOSIT, "", 120));
        // Depositing 120 updates both client mirrors: the group at 120 and alice at 500 - 120 =
        // 380.
        assertEquals(120, GroupGuiState.getGroupBalance());
        assertEquals(380, ClientState.getBalance());

        ModNetworking.CHANNEL.sendToServer(new C2SGroupGuiAction(Action.DISMANTLE, "", 0));
        // Dismantling clears the client's group state to an empty name and returns the 120,
        // restoring 500.
        assertFalse(GroupGuiState.isInGroup());
        assertEquals("", GroupGuiState.getGroupName());
        assertEquals(500, ClientState.getBalance());
    }
}
