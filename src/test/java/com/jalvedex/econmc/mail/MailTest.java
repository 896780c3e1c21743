/*
 * Drives a running host with player commands and checks the mailbox: items sent back by cancelled
 * auctions go into the seller's mailbox, and the count reaches the client when it changes and
 * again at login, with a toast. The tests also check that /mail claim moves the mail into the
 * inventory, and that one unreadable stored item does not stop the rest. The second test stops the
 * host and edits the saved mailbox file on disk. It then starts a new host on the same directory,
 * so the edit is read only on reload.
 */
package com.jalvedex.econmc.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.client.ClientState;

import com.jalvedex.econmc.net.C2SClaimMailbox;
import com.jalvedex.econmc.net.ModNetworking;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 30: /mail claim, and the mailbox count and toast reaching the client. */
class MailTest extends HostTestSupport {

    @Test
    void mailIsClaimedAndItsCountReachesTheClientAtLoginAndAfterChanges() {
        // Lists two auctions, of 3 and of 2 diamonds, so that each cancel below sends one entry to
        // alice's mailbox.
        run("join alice", "give alice minecraft:diamond 5", "alice /ah 3 10", "alice /ah 2 10");
        List<String> first = run("alice /shop au_cancel 1");
        assertShown(first, "[alice] (client) mailbox 1");
        // The toast uses the singular wording when exactly one item arrives.
        assertShown(first, "[alice] (toast) Mailbox: You received a new item. x1");
        List<String> second = run("alice /shop au_cancel 2");
        assertShown(second, "[alice] (client) mailbox 2");
        // A second arrival while alice stays online updates the count but raises no new toast.
        assertNotShown(second, "(toast)");

        run("leave alice", "join bob", "give bob minecraft:emerald 1", "bob /ah 1 1", "bob /shop au_cancel 3");
        // ClientState holds one local client's view, and after bob's cancel it shows his count of
        // 1 rather than alice's.
        assertEquals(1, ClientState.getMailboxCount());
        List<String> login = run("leave bob", "join alice");
        // At login the stored count of 2 is sent again, and one plural toast sums up both items.
        assertShown(login, "[alice] (client) mailbox 2");
        assertShown(login, "[alice] (toast) Mailbox: You received new items. x2");

        List<String> claim = run("alice /mail claim", "inv alice");
        assertShown(claim, "[alice] Claimed 2 item stack(s). Delivered: 2");
        // The 3 and 2 claimed diamonds merge back into slot 0 as 5.
        assertShown(claim, "[alice] (inventory) 0*:5 minecraft:diamond");
        assertShown(claim, "[alice] (client) mailbox 0");
        assertShown(run("alice /mail claim"), "[alice] Mailbox is empty.");
    }

    @Test
    void anUnreadableStoredItemDoesNotHoldBackTheRestOfTheMail() throws IOException {
        run("join alice", "give alice minecraft:diamond 1", "give alice minecraft:emerald 1", "alice /ah 1 10", "hold alice 1",
                "alice /ah 1 10", "alice /shop au_cancel 1", "alice /shop au_cancel 2");
        // Stops the host first so that the mailbox is written to disk before the file is edited.
        host.stop();
        Path file = dir.resolve("world/data/econmc_mailbox.dat");
        CompoundTag root = NbtIo.readCompressed(file);
        // Sets the id of the first item saved for the first player, the diamond, to
        // minecraft:removed, and leaves the emerald entry as it was.
        root.m_128469_("data").m_128437_("players", 10).m_128728_(0).m_128437_("items", 10).m_128728_(0).m_128359_("id", "minecraft:removed");
        NbtIo.writeCompressed(root, file);
        host = new Host(dir);

        run("join alice");
        // Claims through the packet the client screen sends, instead of the command.
        ModNetworking.CHANNEL.sendToServer(new C2SClaimMailbox());
        List<String> out = run("inv alice");
        // A count of 0 shows that the unreadable entry was not kept back, and only the emerald
        // reaches slot 0.
        assertShown(out, "[alice] (client) mailbox 0");
        assertShown(out, "[alice] (inventory) 0:1 minecraft:emerald");
    }
}
