/*
 * Calls EconMCApi directly against the host's server and player objects, then checks stored
 * balances, the client-side ClientState mirror and what a rejoining player sees.
 */
package com.jalvedex.econmc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.client.ClientState;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Job 33: another mod calls EconMCApi with the host's server and players. */
class EconMCApiTest extends HostTestSupport {

    @Test
    void apiChangesBalancesAndSyncsOnlinePlayers() {
        run("join alice", "join bob");
        var alice = host.player("alice");
        UUID bob = host.player("bob").m_20148_();
        // bob is taken offline here, so the later UUID-based add targets a player with no
        // connection.
        run("leave bob");

        EconMCApi.setBalance(host.server, alice.m_20148_(), 300);
        // run() with no lines only drains the output, which holds the client sync line that
        // setBalance caused.
        assertShown(run(), "[alice] (client) balance 300");
        EconMCApi.addBalance(alice, 50);
        assertEquals(350, ClientState.getBalance());
        assertTrue(EconMCApi.trySubtract(alice, 100));
        assertEquals(250, ClientState.getBalance());
        // After 300 + 50 - 100 the balance is 250, so subtracting 251 fails and leaves it
        // unchanged.
        assertFalse(EconMCApi.trySubtract(host.server, alice.m_20148_(), 251));
        // 250 - 1000 would be -750, but the balance stops at 0, and ClientState follows.
        EconMCApi.addBalance(alice, -1000);
        assertEquals(0, EconMCApi.getBalance(alice));
        assertEquals(0, ClientState.getBalance());

        EconMCApi.addBalance(host.server, bob, 70); // offline: stored, no packet
        assertEquals(70, EconMCApi.getBalance(host.server, bob));
        // The stored 70 survives rejoining.
        assertShown(run("join bob", "bob /bal"), "[bob] Balance: $70");
    }
}
