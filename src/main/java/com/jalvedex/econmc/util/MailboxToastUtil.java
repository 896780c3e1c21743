package com.jalvedex.econmc.util;

import com.jalvedex.modulartoasts.api.Notifications;
import com.jalvedex.modulartoasts.net.Network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * ModularToasts integration: server-side custom toast for mailbox deliveries.
 */
public final class MailboxToastUtil {
    private MailboxToastUtil() {
    }

    /**
     * @param preview item whose single-count copy becomes the toast icon; may be null or empty.
     * @param mailboxCount number of received items, shown as the value line.
     */
    public static void sendMailboxToast(ServerPlayer player, ItemStack preview, int mailboxCount) {
        // With no player there is no recipient, so nothing is sent.
        if (player == null) {
            return;
        }
        ItemStack icon = ItemStack.f_41583_;
        if (preview != null && !preview.m_41619_()) {
            // The icon is a single-count copy, so the caller's preview stack keeps its own count.
            icon = preview.m_41777_();
            icon.m_41764_(1);
        }
        String title = "Mailbox";
        // Only exactly one item reads as singular; zero or negative counts use the plural text.
        String msg = mailboxCount == 1
                ? "You received a new item."
                : "You received new items.";
        // For example, a count of 3 shows as "x3".
        String valueLine = "x" + mailboxCount;
        Network.sendNotification(player, Notifications.custom(
                title,
                msg,
                valueLine,
                icon,
                90,
                null,
                null,
                true
        ));
    }
}
