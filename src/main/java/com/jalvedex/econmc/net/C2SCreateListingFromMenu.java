/*
 * Turns the item placed in the open listing creator menu into an auction listing, either fixed
 * price or bidding. The packet carries only the mode, price and duration; the item itself comes
 * from the server-side menu, so no item data is sent here. The server task checks that the creator
 * menu is open, that it holds an item and that the item is not blacklisted, then delegates to
 * createListing and forwards its success flag and message.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.ShopBlacklistSavedData;
import com.jalvedex.econmc.menu.ListingCreatorMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class C2SCreateListingFromMenu {
    /**
     * true asks for a bidding listing, false for a fixed price; passed straight to createListing.
     */
    public final boolean bidding;
    public final long price;
    public final int durationValue;
    /**
     * durationValue and durationUnit are not checked here; how they are read is left to
     * createListing.
     */
    public final int durationUnit;

    public C2SCreateListingFromMenu(boolean bidding, long price, int durationValue, int durationUnit) {
        this.bidding = bidding;
        this.price = price;
        this.durationValue = durationValue;
        this.durationUnit = durationUnit;
    }

    public static void encode(C2SCreateListingFromMenu msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.bidding);
        buf.writeLong(msg.price);
        buf.m_130130_(msg.durationValue);
        buf.m_130130_(msg.durationUnit);
    }

    public static C2SCreateListingFromMenu decode(FriendlyByteBuf buf) {
        return new C2SCreateListingFromMenu(
                buf.readBoolean(),
                buf.readLong(),
                buf.m_130242_(),
                buf.m_130242_()
        );
    }

    public static void handle(C2SCreateListingFromMenu msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // The player's currently open menu is used; any other menu type gets the "open the
            // listing creator" reply.
            AbstractContainerMenu container = player.f_36096_;
            if (container instanceof ListingCreatorMenu menu) {
                MinecraftServer server = player.m_20194_();
                if (server == null) return;

                ItemStack preview = menu.getListingPreviewStack();
                // An empty preview stops here, before the blacklist check.
                if (preview.m_41619_()) {
                    ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("Add an item first.")));
                    return;
                }

                if (ShopBlacklistSavedData.get(server).isBlacklisted(preview)) {
                    ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("That item is blacklisted from auctions and bids.")));
                    return;
                }

                ListingCreatorMenu.ListingResult result = menu.createListing(player, msg.bidding, msg.price, msg.durationValue, msg.durationUnit);
                // The reply mirrors createListing's own success flag and message.
                ModNetworking.sendToPlayer(player, new S2CShopActionResult(result.success(), result.message()));
            } else {
                ModNetworking.sendToPlayer(player, new S2CShopActionResult(false, Component.m_237113_("Open the listing creator first.")));
            }
        });

        ctx.get().setPacketHandled(true);
    }
}
