/*
 * Asks the server to move the sender's mailbox items into their inventory; the packet has no
 * fields. The server task claims what it can, sends the remaining mailbox count back as
 * S2CMailboxStatus, and reports the number of claimed stacks in chat.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.MailboxSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2SClaimMailbox {
    public C2SClaimMailbox() {}

    public static void encode(C2SClaimMailbox msg, FriendlyByteBuf buf) {
        // no payload
    }

    public static C2SClaimMailbox decode(FriendlyByteBuf buf) {
        return new C2SClaimMailbox();
    }

    public static void handle(C2SClaimMailbox msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            // claimAll returns the number of stacks moved; zero covers both an empty mailbox and
            // no room to claim, which is why the message below names both.
            int claimed = MailboxSavedData.get(server).claimAll(server, player);

            // After claiming, send the updated count
            var mailbox = MailboxSavedData.get(server);
            // remaining is read after claiming, so stacks that did not fit still count toward it.
            int remaining = mailbox.getCount(player.m_20148_());
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CMailboxStatus(remaining));

            if (claimed == 0) {
                player.m_213846_(Component.m_237113_("Mailbox is empty (or your inventory is full)."));
            } else {
                player.m_213846_(Component.m_237113_("Claimed " + claimed + " stack(s) from mailbox."));
            }
        });

        ctx.get().setPacketHandled(true);
    }
}
