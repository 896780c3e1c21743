/*
 * Types group commands as players and checks both the chat replies each player sees and the saved
 * group data: membership, ranks, group balance and per-player deposit and spending totals.
 * miners() builds the shared starting group used by most tests. The last test shows a leader's
 * order drawing on group funds and showing up in the expenses report.
 */
package com.jalvedex.econmc.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData.GroupRecord;
import com.jalvedex.econmc.data.GroupBalanceSavedData.Rank;
import com.jalvedex.econmc.data.MarketOrdersSavedData;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Jobs 9-12 and the group-funds branch of job 20, as players type them. */
class GroupCommandsTest extends HostTestSupport {

    GroupBalanceSavedData groups() {
        return GroupBalanceSavedData.get(host.server);
    }

    /** alice leads Miners with bob as a member; alice holds $500, bob $100. */
    void miners() {
        run("join alice", "join bob", "join carol", "op alice", "/eco give alice 500", "/eco give bob 100",
                "alice /bal group create Miners", "alice /bal group invite bob", "bob /bal group accept");
    }

    @Test
    void job9_createInviteAcceptDeny() {
        run("join alice", "join bob", "join carol");
        assertShown(run("alice /bal group create Miners"), "[alice] Created group \"Miners\".");
        List<String> invite = run("alice /bal group invite bob");
        assertShown(invite, "[bob] alice invited you to join group \"Miners\". [ACCEPT] [DENY]");
        List<String> accept = run("bob /bal group accept");
        assertShown(accept, "[bob] You joined \"Miners\".");
        assertShown(accept, "[alice] bob joined your group \"Miners\".");
        run("alice /bal group invite carol");
        assertShown(run("carol /bal group deny"), "[carol] Invite declined.");

        GroupRecord g = groups().getGroupByPlayer(id("alice"));
        assertEquals(Map.of(id("alice"), Rank.LEADER, id("bob"), Rank.MEMBER), g.members);
        assertFalse(groups().isInGroup(id("carol")));
        assertNull(groups().getInvite(id("carol")));
    }

    @Test
    void job10_promoteDemoteKick() {
        miners();
        assertShown(run("alice /bal group promote bob"), "[bob] You were promoted to officer.");
        assertEquals(Rank.OFFICER, groups().getRank(id("bob")));
        assertShown(run("alice /bal group demote bob"), "[bob] You were demoted to member.");
        assertEquals(Rank.MEMBER, groups().getRank(id("bob")));
        List<String> kick = run("alice /bal group kick bob");
        assertShown(kick, "[alice] Kicked bob.");
        assertShown(kick, "[bob] You were kicked from \"Miners\".");
        assertFalse(groups().isInGroup(id("bob")));
        // After the kick only the leader is left.
        assertEquals(1, groups().getGroupByPlayer(id("alice")).memberCount());
    }

    @Test
    void job11_depositWithdrawInfoCheckExpenses() {
        miners();
        // bob 100 - 50 = 50 and alice 500 - 200 = 300 go in, making 250. alice's withdrawal of 30
        // leaves the group at 220 and returns alice to 330.
        assertShown(run("bob /bal group deposit 50"), "[bob] Deposited $50 into \"Miners\".");
        run("alice /bal group deposit 200");
        List<String> used = run("alice /bal group withdraw 30");
        assertShown(used, "[alice] Used $30 from \"Miners\".");
        assertShown(used, "[alice] (client) balance 330");
        assertEquals(220, groups().getGroupByPlayer(id("alice")).balance);
        assertEquals(50, balance("bob"));

        List<String> info = run("alice /bal group info");
        assertShown(info, "[alice] Group Balance: $220");
        // info and check list each member's total deposited, while expenses lists what each took
        // out: alice 30, bob nothing.
        assertShown(info, "[alice] - bob (Member)  —  $50");
        assertShown(run("alice /bal group check"), "[alice] - bob  —  $50");
        List<String> expenses = run("alice /bal group expenses");
        assertShown(expenses, "[alice] - alice  —  $30");
        assertShown(expenses, "[alice] - bob  —  $0");
    }

    @Test
    void job12_leaveAndDismantle() {
        miners();
        run("alice /bal group invite carol", "carol /bal group accept", "alice /bal group deposit 120");
        List<String> leave = run("bob /bal group leave");
        assertShown(leave, "[bob] You left \"Miners\".");
        assertShown(leave, "[alice] bob left the group.");
        assertFalse(groups().isInGroup(id("bob")));

        List<String> end = run("alice /bal group dismantle");
        // The 120 in the group goes back to the leader, so alice returns from 380 to 500. Every
        // group is gone and carol is freed.
        assertShown(end, "[alice] Dismantled \"Miners\" and transferred $120 to the leader.");
        assertShown(end, "[carol] Your group \"Miners\" was dismantled by the leader.");
        assertEquals(500, balance("alice"));
        assertFalse(groups().isInGroup(id("carol")));
        assertEquals(0, groups().getAllGroups().size());
    }

    @Test
    void job20_orderPaidFromGroupFundsByItsLeader() {
        miners();
        run("alice /bal group deposit 100");
        // As leader with $100 in the group, alice's $40 order is charged to the group (100 - 40 =
        // 60). Her personal 400 stays, the order records the paying group, and the $40 counts as
        // her group expense.
        assertShown(run("alice /order minecraft:dirt 5 40"), "[alice] Created order #1 for x5 Dirt at $40 total.");

        GroupRecord g = groups().getGroupByPlayer(id("alice"));
        assertEquals(60, g.balance);
        assertEquals(400, balance("alice"));
        assertEquals(g.id, MarketOrdersSavedData.get(host.server).getOrder(1).payerGroupId);
        assertShown(run("alice /bal group expenses"), "[alice] - alice  —  $40");
    }
}
