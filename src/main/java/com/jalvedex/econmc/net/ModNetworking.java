/*
 * Declares the mod's Forge SimpleChannel, registers every message type on it with an encoder,
 * decoder and handler, and offers a helper that sends one message to a single player. register
 * assigns each message a numeric ID from a static counter, so the order of registration calls
 * defines the IDs used on the wire. Client and server must run the same registration order and
 * report the same protocol string to connect.
 */
package com.jalvedex.econmc.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworking {

    /**
     * The version string is compared by exact equality on both sides, so any change to it makes
     * clients and servers with different values reject each other's channel.
     */
    private static final String PROTOCOL = "8";

    /**
     * The channel name is econmc:main. The supplier reports PROTOCOL, and both acceptance
     * predicates test with equals, for the client side and the server side.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("econmc", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * A shared counter that is never reset, so calling register a second time would keep counting
     * from where it left off.
     */
    private static int id = 0;
    /**
     * Returns the current value and then increments it: the first call gives 0, the second gives
     * 1, and so on.
     */
    public static int nextId() {
        return id++;
    }

    /**
     * Discriminators follow call order. S2CBalanceSync gets 0, S2CTimeFormatSync 1,
     * C2SRequestServerShopPage 14, C2SServerShopTrade 16, and S2CGroupGuiData 24, making 25
     * messages in total. Inserting or reordering a registration shifts every ID after it, so both
     * sides must run identical code.
     */
    public static void register() {
        // Currency / time sync
        CHANNEL.messageBuilder(S2CBalanceSync.class, nextId())
                .encoder(S2CBalanceSync::encode)
                .decoder(S2CBalanceSync::decode)
                .consumerMainThread(S2CBalanceSync::handle)
                .add();

        // Each entry pairs a type with its static encode, decode and handle methods, and the
        // lambda types must match the message class.
        CHANNEL.messageBuilder(S2CTimeFormatSync.class, nextId())
                .encoder(S2CTimeFormatSync::encode)
                .decoder(S2CTimeFormatSync::decode)
                .consumerMainThread(S2CTimeFormatSync::handle)
                .add();

        // AUCTIONS
        CHANNEL.messageBuilder(C2SRequestAuctionPage.class, nextId())
                .encoder(C2SRequestAuctionPage::encode)
                .decoder(C2SRequestAuctionPage::decode)
                .consumerMainThread(C2SRequestAuctionPage::handle)
                .add();

        CHANNEL.messageBuilder(S2CAuctionPage.class, nextId())
                .encoder(S2CAuctionPage::encode)
                .decoder(S2CAuctionPage::decode)
                .consumerMainThread(S2CAuctionPage::handle)
                .add();

        CHANNEL.messageBuilder(C2SBuyAuction.class, nextId())
                .encoder(C2SBuyAuction::encode)
                .decoder(C2SBuyAuction::decode)
                .consumerMainThread(C2SBuyAuction::handle)
                .add();

        CHANNEL.messageBuilder(C2SRequestMyAuctionPage.class, nextId())
                .encoder(C2SRequestMyAuctionPage::encode)
                .decoder(C2SRequestMyAuctionPage::decode)
                .consumerMainThread(C2SRequestMyAuctionPage::handle)
                .add();

        CHANNEL.messageBuilder(C2SCancelAuction.class, nextId())
                .encoder(C2SCancelAuction::encode)
                .decoder(C2SCancelAuction::decode)
                .consumerMainThread(C2SCancelAuction::handle)
                .add();

        // ORDERS
        CHANNEL.messageBuilder(C2SRequestOrdersPage.class, nextId())
                .encoder(C2SRequestOrdersPage::encode)
                .decoder(C2SRequestOrdersPage::decode)
                .consumerMainThread(C2SRequestOrdersPage::handle)
                .add();

        CHANNEL.messageBuilder(C2SFulfillOrder.class, nextId())
                .encoder(C2SFulfillOrder::encode)
                .decoder(C2SFulfillOrder::decode)
                .consumerMainThread(C2SFulfillOrder::handle)
                .add();

        CHANNEL.messageBuilder(S2COrdersPage.class, nextId())
                .encoder(S2COrdersPage::encode)
                .decoder(S2COrdersPage::decode)
                .consumerMainThread(S2COrdersPage::handle)
                .add();

        // BIDS
        CHANNEL.messageBuilder(C2SRequestBidsPage.class, nextId())
                .encoder(C2SRequestBidsPage::encode)
                .decoder(C2SRequestBidsPage::decode)
                .consumerMainThread(C2SRequestBidsPage::handle)
                .add();

        CHANNEL.messageBuilder(C2SPlaceBid.class, nextId())
                .encoder(C2SPlaceBid::encode)
                .decoder(C2SPlaceBid::decode)
                .consumerMainThread(C2SPlaceBid::handle)
                .add();

        CHANNEL.messageBuilder(S2CBidsPage.class, nextId())
                .encoder(S2CBidsPage::encode)
                .decoder(S2CBidsPage::decode)
                .consumerMainThread(S2CBidsPage::handle)
                .add();

        // MAILBOX
        CHANNEL.messageBuilder(C2SClaimMailbox.class, nextId())
                .encoder(C2SClaimMailbox::encode)
                .decoder(C2SClaimMailbox::decode)
                .consumerMainThread(C2SClaimMailbox::handle)
                .add();

        // SERVER SHOP
        CHANNEL.messageBuilder(C2SRequestServerShopPage.class, nextId())
                .encoder(C2SRequestServerShopPage::encode)
                .decoder(C2SRequestServerShopPage::decode)
                .consumerMainThread(C2SRequestServerShopPage::handle)
                .add();

        // The reply type for both the page request and the trade handler. Its ID, 15, sits between
        // those of the two requests.
        CHANNEL.messageBuilder(S2CServerShopPage.class, nextId())
                .encoder(S2CServerShopPage::encode)
                .decoder(S2CServerShopPage::decode)
                .consumerMainThread(S2CServerShopPage::handle)
                .add();

        // The trade message's encode and decode must stay field-for-field in step, since this
        // registration trusts them to mirror each other.
        CHANNEL.messageBuilder(C2SServerShopTrade.class, nextId())
                .encoder(C2SServerShopTrade::encode)
                .decoder(C2SServerShopTrade::decode)
                .consumerMainThread(C2SServerShopTrade::handle)
                .add();

        CHANNEL.messageBuilder(S2CMailboxStatus.class, nextId())
                .encoder(S2CMailboxStatus::encode)
                .decoder(S2CMailboxStatus::decode)
                .consumerMainThread(S2CMailboxStatus::handle)
                .add();

        CHANNEL.messageBuilder(S2CShopActionResult.class, nextId())
                .encoder(S2CShopActionResult::encode)
                .decoder(S2CShopActionResult::decode)
                .consumerMainThread(S2CShopActionResult::handle)
                .add();

        CHANNEL.messageBuilder(C2SOpenListingCreator.class, nextId())
                .encoder(C2SOpenListingCreator::encode)
                .decoder(C2SOpenListingCreator::decode)
                .consumerMainThread(C2SOpenListingCreator::handle)
                .add();

        CHANNEL.messageBuilder(C2SCreateListingFromMenu.class, nextId())
                .encoder(C2SCreateListingFromMenu::encode)
                .decoder(C2SCreateListingFromMenu::decode)
                .consumerMainThread(C2SCreateListingFromMenu::handle)
                .add();

        CHANNEL.messageBuilder(C2SCreateOrderFromMenu.class, nextId())
                .encoder(C2SCreateOrderFromMenu::encode)
                .decoder(C2SCreateOrderFromMenu::decode)
                .consumerMainThread(C2SCreateOrderFromMenu::handle)
                .add();

        CHANNEL.messageBuilder(C2SRequestGroupGuiData.class, nextId())
                .encoder(C2SRequestGroupGuiData::encode)
                .decoder(C2SRequestGroupGuiData::decode)
                .consumerMainThread(C2SRequestGroupGuiData::handle)
                .add();

        CHANNEL.messageBuilder(C2SGroupGuiAction.class, nextId())
                .encoder(C2SGroupGuiAction::encode)
                .decoder(C2SGroupGuiAction::decode)
                .consumerMainThread(C2SGroupGuiAction::handle)
                .add();

        CHANNEL.messageBuilder(S2CGroupGuiData.class, nextId())
                .encoder(S2CGroupGuiData::encode)
                .decoder(S2CGroupGuiData::decode)
                .consumerMainThread(S2CGroupGuiData::handle)
                .add();
    }

    /**
     * Sends msg only to this player's client, in the play-to-client direction. msg must be one of
     * the types registered above for the channel to encode it.
     */
    public static void sendToPlayer(ServerPlayer player, Object msg) {
        CHANNEL.sendTo(msg, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }
}
