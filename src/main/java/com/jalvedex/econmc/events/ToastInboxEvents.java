/*
 * On each player login, this hands the player every queued toast from the toast inbox store, then
 * reports the player's mailbox count to the client with a status packet. A mailbox toast with an
 * empty item icon follows only when that count is positive, so players with no mail get just the
 * status packet.
 */
package com.jalvedex.econmc.events;

import com.jalvedex.econmc.data.MailboxSavedData;
import com.jalvedex.econmc.data.ToastInboxSavedData;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CMailboxStatus;
import com.jalvedex.econmc.util.MailboxToastUtil;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "econmc")
public final class ToastInboxEvents {
    private ToastInboxEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp))
            return;

        MinecraftServer server = sp.m_20194_();
        if (server == null)
            return;

        ToastInboxSavedData.get(server).deliverAllTo(sp);

        MailboxSavedData mailbox = MailboxSavedData.get(server);
        int count = mailbox.getCount(sp.m_20148_());

        ModNetworking.sendToPlayer(sp, new S2CMailboxStatus(count));

        if (count > 0) {
            MailboxToastUtil.sendMailboxToast(
                    sp,
                    ItemStack.f_41583_,
                    count);
        }
    }
}
