package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.BalanceSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Request with no payload for a fresh Group screen snapshot: the group state and the sender's
 * personal balance, the same pair EconMCMenuApi.openGroupMenu pushes.
 */
public class C2SRequestGroupGuiData {
    public static void encode(C2SRequestGroupGuiData msg, FriendlyByteBuf buf) {}

    public static C2SRequestGroupGuiData decode(FriendlyByteBuf buf) {
        return new C2SRequestGroupGuiData();
    }

    public static void handle(C2SRequestGroupGuiData msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            GroupGuiSyncUtil.syncPlayer(player);
            ModNetworking.sendToPlayer(
                    player,
                    new S2CBalanceSync(BalanceSavedData.get(player.f_8924_).get(player.m_20148_()))
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
