/*
 * Checks the money commands as players and operators type them. The tests read the chat lines, the
 * balance pushed to the client and the stored balances, including refusals that must leave every
 * balance unchanged.
 */
package com.jalvedex.econmc.money;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.client.ClientState;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 1-6: /bal, /pay, /payall, /baltop, /eco and vouchers, typed as players and operators do. */
class MoneyCommandsTest extends HostTestSupport {

    @Test
    void balShowsTheStoredBalance() { // job 1
        run("join alice", "/eco give alice 1250");
        // The shown balance groups thousands with a comma.
        assertShown(run("alice /bal"), "[alice] Balance: $1,250");
    }

    @Test
    void payMovesMoneyAndSyncsThePayer() { // job 2
        List<String> out = run("join alice", "join bob", "/eco give alice 500", "alice /pay bob 120");
        assertShown(out, "[alice] Paid $120 to bob.");
        assertShown(out, "[bob] alice paid you $120.");
        assertShown(out, "[alice] (client) balance 380");
        assertEquals(380, balance("alice"));
        assertEquals(120, balance("bob"));
    }

    @Test
    void payRefusesSelfShortFundsOfflineAndNonPositiveAmounts() {
        // Carl joins and leaves so that he is known but offline when alice pays him.
        run("join alice", "join bob", "/eco give alice 100", "join carl", "leave carl");
        assertShown(run("alice /pay alice 10"), "[alice] You cannot pay yourself.");
        assertShown(run("alice /pay bob 101"), "[alice] Not enough money.");
        assertShown(run("alice /pay carl 10"), "[alice] No player was found");
        // A zero amount pays nothing. Paying her whole 100 is still allowed, down to 0.
        assertNotShown(run("alice /pay bob 0"), "Paid");
        assertEquals(100, balance("alice"));
        assertEquals(0, balance("bob"));
        assertShown(run("alice /pay bob 100"), "[alice] Paid $100 to bob.");
        assertEquals(0, balance("alice"));
    }

    @Test
    void payallCreditsEveryOnlinePlayerAndNeedsAnOperator() { // job 3
        run("join alice", "join bob", "op alice");
        // Bob is not an operator, so his /payall is refused.
        assertNotShown(run("bob /payall 10"), "Paid all");
        assertShown(run("alice /payall 25"), "[alice] Paid all online players $25.");
        // Everyone online is paid, including alice who ran the command.
        assertEquals(25, balance("alice"));
        assertEquals(25, balance("bob"));
        run("leave alice", "leave bob");
        // The server console runs this with nobody online.
        assertShown(run("/payall 5"), "[server] No online players.");
    }

    @Test
    void baltopRanksPlayersAndGroupsIncludingOfflineOnes() { // job 4
        run("join alice", "join bob", "join carl", "/eco give alice 500", "/eco give bob 900", "/eco give carl 400",
                "carl /bal group create Miners", "carl /bal group deposit 300", "leave bob");
        List<String> out = run("alice /baltop");
        // Bob is ranked even though he is offline, and the group's 300 sits between players. Carl
        // keeps 400 − 300 = 100. subList skips the first line shown.
        assertEquals(List.of("[alice] #1 bob  —  $900", "[alice] #2 alice  —  $500",
                "[alice] #3 [GROUP] Miners  —  $300  —  1 members", "[alice] #4 carl  —  $100"), out.subList(1, out.size()));
    }

    @Test
    void ecoChangesABalanceAndSyncsTheTargetsClient() { // job 5
        // "client bob" makes bob the local client, so his balance is what the client view shows.
        run("join alice", "join bob", "op alice", "client bob");
        assertShown(run("alice /eco give bob 100"), "[bob] (client) balance 100");
        assertShown(run("alice /eco set bob 40"), "[bob] (client) balance 40");
        List<String> out = run("alice /eco take bob 100");
        // Taking 100 from 40 leaves 0, not a negative balance.
        assertShown(out, "[alice] Took $100 from bob (now $0)");
        assertShown(out, "[bob] (client) balance 0");
        run("alice /eco give bob 7");
        assertShown(run("alice /eco reset bob"), "[bob] (client) balance 0");
        assertEquals(0, balance("bob"));
        assertEquals(0, ClientState.getBalance());
        // Bob is not an operator, so /eco is refused and his balance stays 0.
        assertNotShown(run("bob /eco give bob 5"), "Gave");
        assertEquals(0, balance("bob"));
    }

    @Test
    void voucherIsGivenShowsItsAmountAndRedeemsOneAtATime() { // job 6
        run("join alice", "op alice", "alice /eco voucher 250", "alice /eco voucher 250");
        // Both vouchers stack in slot 0 and carry the amount 250 in their data.
        assertShown(run("inv alice"), "0*:2 econmc:voucher{econmc_amount:250L}");
        assertShown(run("tooltip alice"), "[alice] (tooltip) $250");
        assertShown(run("use alice"), "[alice] (client) balance 250");
        // Using the stack redeems one voucher, so one is left.
        assertShown(run("inv alice"), "0*:1 econmc:voucher");
        assertEquals(250, balance("alice"));

        run("give alice econmc:voucher", "hold alice 1");
        // A voucher given without an amount is shown as invalid. Using it adds no money and leaves
        // it in slot 1.
        assertShown(run("tooltip alice"), "[alice] (tooltip) Invalid voucher");
        run("use alice");
        assertEquals(250, balance("alice"));
        assertShown(run("inv alice"), "1*:1 econmc:voucher");
    }
}
