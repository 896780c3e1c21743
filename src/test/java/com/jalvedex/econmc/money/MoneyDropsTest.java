/*
 * Tests money taken on a player's death and money paid for mob kills, changing config values
 * between runs. Players rejoin after each config change before the next kill. Each check reads
 * both the shown messages and the stored balances.
 */
package com.jalvedex.econmc.money;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.econmc.HostTestSupport;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** Jobs 7 and 8: money lost on death and money for killing mobs, as the config sets them. */
class MoneyDropsTest extends HostTestSupport {

    /**
     * Turns death drops on with the given flat amount and percent, then sets alice to 1000 with
     * bob online as a killer.
     */
    private void deathDrops(String flat, String percent) throws Exception {
        setConfig("playerMoneyDrops", "enabled", "true");
        setConfig("playerMoneyDrops", "flatAmount", flat);
        setConfig("playerMoneyDrops", "percent", percent);
        run("join alice", "join bob", "/eco set alice 1000");
    }

    @Test
    void deathMovesFlatPlusPercentToTheKiller() throws Exception { // job 7
        deathDrops("50", "0.1");
        List<String> out = run("kill alice bob");
        // 50 flat + 10% of 1000 = 150 goes from alice to bob.
        assertShown(out, "[bob] You received $150 from alice.");
        assertShown(out, "[alice] You lost $150 on death.");
        assertShown(out, "[alice] (client) balance 850");
        assertEquals(850, balance("alice"));
        assertEquals(150, balance("bob"));
    }

    @Test
    void deathDropRespectsKeepInventoryVoucherAndCapAndNoKillerCase() throws Exception {
        deathDrops("50", "0.1");
        run("gamerule keepInventory true", "kill alice bob");
        assertEquals(1000, balance("alice"));
        run("gamerule keepInventory false", "kill alice");
        // Keep-inventory skips the loss. A death with no killer still takes 150, which no one
        // receives.
        assertEquals(850, balance("alice")); // no killer: lost, given to nobody

        setConfig("playerMoneyDrops", "giveToKiller", "false");
        setConfig("playerMoneyDrops", "dropVoucherAtDeathLocation", "true");
        run("join alice", "join bob");
        List<String> out = run("kill alice bob");
        assertShown(out, "[alice] (dropped) 1 x Voucher");
        // The loss is now 50 + 10% of 850 = 135. It becomes a dropped voucher rather than bob's
        // money, so 850 − 135 = 715.
        assertEquals(715, balance("alice"));
        assertEquals(0, balance("bob"));

        setConfig("playerMoneyDrops", "flatAmount", "5000");
        run("join alice");
        // A flat 5000 is more than alice has, so she loses her whole 715.
        assertShown(run("kill alice"), "[alice] You lost $715 on death.");
        assertEquals(0, balance("alice"));
        // With a balance of 0 there is nothing to lose, so no message is shown.
        assertNotShown(run("kill alice"), "lost");
    }

    @Test
    void pvpOnlySwitchesSkipDeathsWithoutAPlayerKiller() throws Exception {
        // Turns on each switch by itself, and the loop turns it off again at the end.
        for (String key : new String[] {"onlyPvP", "onlyIfKillerIsPlayer"}) {
            // A flat 100 with no percent: a death without a killer costs nothing, and a kill by
            // bob costs 100.
            deathDrops("100", "0.0");
            setConfig("playerMoneyDrops", key, "true");
            run("join alice", "join bob", "kill alice");
            assertEquals(1000, balance("alice"), key);
            run("kill alice bob");
            assertEquals(900, balance("alice"), key);
            setConfig("playerMoneyDrops", key, "false");
        }
    }

    @Test
    void mobKillsPayByTheGlobalRuleOrTheEntitysOverride() throws Exception { // job 8
        run("join bob", "killmob bob zombie");
        assertEquals(0, balance("bob")); // mobMoneyDrops off by default
        setConfig("mobMoneyDrops", "enabled", "true");
        setConfig("mobMoneyDrops", "globalChance", "1.0");
        setConfig("mobMoneyDrops", "defaultMin", "3");
        setConfig("mobMoneyDrops", "defaultMax", "3");
        // Each override reads entity=chance,min,max. The zombie always pays 7 and the cow, with
        // chance 0, never pays. The malformed entry does not stop the other rules, so the total is
        // 7 + 3 = 10.
        setConfig("mobMoneyDrops", "overrides", "[\"minecraft:zombie=1.0,7,7\", \"minecraft:cow=0.0,50,50\", \"bad entry\"]");
        run("join bob");
        assertShown(run("killmob bob zombie"), "[bob] +$7 from Zombie");
        assertShown(run("killmob bob skeleton"), "[bob] +$3 from Skeleton");
        assertNotShown(run("killmob bob cow"), "from Cow");
        assertEquals(10, balance("bob"));

        setConfig("mobMoneyDrops", "defaultMax", "6");
        run("join bob");
        Set<String> paid = new TreeSet<>();
        // With min 3 and max 6 the payout is random. Sixty kills are expected to show all four
        // values from 3 to 6, both ends included.
        for (int i = 0; i < 60; i++) run("killmob bob creeper").stream().filter(l -> l.contains("+$")).forEach(paid::add);
        assertEquals(Set.of("[bob] +$3 from Creeper", "[bob] +$4 from Creeper", "[bob] +$5 from Creeper", "[bob] +$6 from Creeper"), paid);
    }
}
