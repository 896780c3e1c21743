/*
 * Asks the server to open the listing creator menu for the sending player. The message carries no
 * fields, so encode writes nothing and decode just makes a new instance.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.api.EconMCMenuApi;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SOpenListingCreator {
    public static void encode(C2SOpenListingCreator msg, FriendlyByteBuf buf) {}

    public static C2SOpenListingCreator decode(FriendlyByteBuf buf) {
        return new C2SOpenListingCreator();
    }

    public static void handle(C2SOpenListingCreator msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // If the sender has no server, a failure message is sent instead of opening the menu.
            if (player.m_20194_() == null) {
                ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("Could not open listing creator.")));
                return;
            }

            EconMCMenuApi.openListingCreator(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
