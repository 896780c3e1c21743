/*
 * Registers /mail claim, gated by CommandAccess.canUseMail, which takes every stack from the
 * caller's MailboxSavedData entry and tries to add each one to their inventory. Stacks that do not
 * fit are handed to m_36176_ and counted as dropped. After the claim, the remaining mailbox count
 * is pushed to the client as S2CMailboxStatus, and the reply reports how many stacks were
 * delivered and how many were dropped.
 */
package com.jalvedex.econmc.command;

import com.jalvedex.econmc.data.MailboxSavedData;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "econmc")
public class MailCommand {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("mail")
                        .requires(CommandAccess::canUseMail)
                        .then(Commands.m_82127_("claim")
                                .executes(ctx -> {
                                    var sender = ctx.getSource().m_81373_();
                                    // Non-player sources pass the requires check in CommandAccess
                                    // but return 0 here, because the mailbox is keyed by the
                                    // player's UUID from m_20148_.
                                    if (!(sender instanceof ServerPlayer player)) return 0;
                                    MailboxSavedData mailbox = MailboxSavedData.get(ctx.getSource().m_81377_());
                                    List<ItemStack> items = mailbox.claimAll(player.m_20148_());
                                    // The status packet goes out before the empty check, so the
                                    // client receives the mailbox count even when nothing was
                                    // claimed.
                                    com.jalvedex.econmc.net.ModNetworking.sendToPlayer(player, new com.jalvedex.econmc.net.S2CMailboxStatus(mailbox.getCount(player.m_20148_())));
                                    if (items.isEmpty()) {
                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Mailbox is empty."), false);
                                        return 1;
                                    }
                                    int delivered = 0;
                                    int dropped = 0;
                                    for (ItemStack stack : items) {
                                        // When m_36054_ returns false, the stack goes to m_36176_
                                        // and is counted as dropped instead of delivered.
                                        boolean ok = player.m_150109_().m_36054_(stack);
                                        if (ok) {
                                            delivered++;
                                        } else {
                                            player.m_36176_(stack, false);
                                            dropped++;
                                        }
                                    }
                                    // The counters change inside the loop, so they are copied into
                                    // effectively final locals that the message lambda can
                                    // capture.
                                    int finalDelivered = delivered;
                                    int finalDropped = dropped;
                                    // Counts are per stack, not per item. For example, claiming
                                    // three stacks where one does not fit reports "Claimed 3 item
                                    // stack(s). Delivered: 2, Dropped: 1". The Dropped part is
                                    // omitted when nothing was dropped.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Claimed " + (finalDelivered + finalDropped) + " item stack(s). Delivered: " + finalDelivered + (finalDropped > 0 ? ", Dropped: " + finalDropped : "")), false);
                                    return 1;
                                })
                        )
        );
    }
}
