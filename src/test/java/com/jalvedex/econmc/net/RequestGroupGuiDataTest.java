/*
 * Builds a two-member group with money in it, sends the group screen data request, and checks the
 * client-side group name, members, group balance and alice's own balance.
 */
package com.jalvedex.econmc.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.client.GroupGuiState;

import java.util.List;

import org.junit.jupiter.api.Test;

class RequestGroupGuiDataTest extends HostTestSupport {

    @Test
    void groupScreenRefreshFillsTheClientState() {
        run("join alice", "join bob", "op alice", "/eco give alice 300",
                "alice /bal group create Miners", "alice /bal group invite bob", "bob /bal group accept",
                "alice /bal group deposit 100");

        ModNetworking.CHANNEL.sendToServer(new C2SRequestGroupGuiData());

        assertEquals("Miners", GroupGuiState.getGroupName());
        // Names are sorted first, so the order in which members arrive does not matter.
        assertEquals(List.of("alice", "bob"), GroupGuiState.getMembers().stream().map(m -> m.name).sorted().toList());
        assertEquals(100, GroupGuiState.getGroupBalance());
        // 200 is alice's 300 less the 100 she deposited.
        assertEquals(200, ClientState.getBalance());
    }
}
