/*
 * Creates a buy order for an item chosen in the listing creator; unlike listings, the wanted item
 * is sent by the client as an item tag, along with quantity, total price and duration. The server
 * rebuilds a one-item template from the tag, refuses an empty or blacklisted template, and passes
 * the rest to the menu's createOrder. Once createOrder is reached, both its result and the
 * player's current balance are sent back.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;
import com.jalvedex.econmc.menu.ListingCreatorMenu;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class C2SCreateOrderFromMenu {
    public final CompoundTag itemTag;
    public final int quantity;
    public final long totalPrice;
    public final int durationValue;
    public final int durationUnit;

    public C2SCreateOrderFromMenu(CompoundTag itemTag, int quantity, long totalPrice, int durationValue, int durationUnit) {
        // A null tag becomes an empty compound so encode always has a tag to write.
        this.itemTag = itemTag == null ? new CompoundTag() : itemTag;
        this.quantity = quantity;
        this.totalPrice = totalPrice;
        this.durationValue = durationValue;
        this.durationUnit = durationUnit;
    }

    public static void encode(C2SCreateOrderFromMenu msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.itemTag);
        buf.m_130130_(msg.quantity);
        buf.writeLong(msg.totalPrice);
        buf.m_130130_(msg.durationValue);
        buf.m_130130_(msg.durationUnit);
    }

    public static C2SCreateOrderFromMenu decode(FriendlyByteBuf buf) {
        // Decode reads in encode's order: tag, quantity, total price, duration value, duration
        // unit.
        return new C2SCreateOrderFromMenu(
                buf.m_130260_(),
                buf.m_130242_(),
                buf.readLong(),
                buf.m_130242_(),
                buf.m_130242_()
        );
    }

    public static void handle(C2SCreateOrderFromMenu msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            AbstractContainerMenu container = player.f_36096_;
            if (container instanceof ListingCreatorMenu menu) {
                // The template comes from the client tag and its count is forced to 1, so the
                // amount wanted lives only in msg.quantity; a tag describing 64 items still yields
                // a one-item template.
                ItemStack template = ItemStack.m_41712_(msg.itemTag);
                if (!template.m_41619_()) {
                    template.m_41764_(1);
                }

                MinecraftServer server = player.m_20194_();
                if (server == null) return;

                // An empty template, for instance from an empty tag, is refused here.
                if (template.m_41619_()) {
                    ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("Select an item first.")));
                    return;
                }

                if (ShopBlacklistSavedData.get(server).isBlacklisted(template)) {
                    ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("That item is blacklisted from orders.")));
                    return;
                }

                // A quantity of zero or below is raised to 1 before the order is created; price
                // and duration pass through unchanged.
                ListingCreatorMenu.ListingResult result = menu.createOrder(player, template, Math.max(1, msg.quantity), msg.totalPrice, msg.durationValue, msg.durationUnit);
                ModNetworking.sendToPlayer(player, new S2CShopActionResult(result.success(), result.message()));
                // The balance is sent whether or not createOrder succeeded.
                ModNetworking.sendToPlayer(player, new S2CBalanceSync(BalanceSavedData.get(server).get(player.m_20148_())));
            } else {
                ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("Open the creator first.")));
            }
        });

        ctx.get().setPacketHandled(true);
    }
}
