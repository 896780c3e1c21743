package com.jalvedex.econmc.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.client.ClientState;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 30: /mail claim, and the mailbox count and toast reaching the client. */
class MailTest extends HostTestSupport {

    @Test
    void mailIsClaimedAndItsCountReachesTheClientAtLoginAndAfterChanges() {
        run("join alice", "give alice minecraft:diamond 5", "alice /ah 3 10", "alice /ah 2 10");
        List<String> first = run("alice /shop au_cancel 1");
        assertShown(first, "[alice] (client) mailbox 1");
        assertShown(first, "[alice] (toast) Mailbox: You received a new item. x1");
        List<String> second = run("alice /shop au_cancel 2");
        assertShown(second, "[alice] (client) mailbox 2");
        assertNotShown(second, "(toast)");

        run("leave alice", "join bob", "give bob minecraft:emerald 1", "bob /ah 1 1", "bob /shop au_cancel 3");
        assertEquals(1, ClientState.getMailboxCount());
        List<String> login = run("leave bob", "join alice");
        assertShown(login, "[alice] (client) mailbox 2");
        assertShown(login, "[alice] (toast) Mailbox: You received new items. x2");

        List<String> claim = run("alice /mail claim", "inv alice");
        assertShown(claim, "[alice] Claimed 2 item stack(s). Delivered: 2");
        assertShown(claim, "[alice] (inventory) 0*:5 minecraft:diamond");
        assertShown(claim, "[alice] (client) mailbox 0");
        assertShown(run("alice /mail claim"), "[alice] Mailbox is empty.");
    }
}
