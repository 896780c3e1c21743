package com.jalvedex.econmc.api;

import com.jalvedex.econmc.config.EconMCCommonConfig;
import com.jalvedex.econmc.data.AuctionHouseSavedData;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.MailboxSavedData;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;
import com.jalvedex.econmc.menu.GroupMenu;
import com.jalvedex.econmc.menu.ListingCreatorMenu;
import com.jalvedex.econmc.menu.ShopMenu;
import com.jalvedex.econmc.net.C2SRequestAuctionPage;
import com.jalvedex.econmc.net.GroupGuiSyncUtil;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CAuctionPage;
import com.jalvedex.econmc.net.S2CBalanceSync;
import com.jalvedex.econmc.net.S2CBidsPage;
import com.jalvedex.econmc.net.S2CMailboxStatus;
import com.jalvedex.econmc.net.S2COrdersPage;
import com.jalvedex.econmc.net.S2CTimeFormatSync;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraftforge.network.PacketDistributor;

/**
 * API used by other mods to open EconMC menus without referencing the menu classes directly.
 *
 * - openShop(): forces a server -> client resync immediately (balance, mailbox count, and paginated lists)
 *   so opening the GUI never shows stale data.
 */
public final class EconMCMenuApi {
    private EconMCMenuApi() {}

    /**
     * Opens the Shop menu for the player.
     *
     * Forces server -> client data sync so every tab is filled immediately.
     */
    public static void openShop(ServerPlayer player) {
        // Steps run in order: expire first, then open, then push data. Pushing before expiry would
        // send lists that still hold expired entries.
        MinecraftServer server = player.f_8924_;

        // Ensure expirations/returns are up-to-date before opening.
        AuctionHouseSavedData.get(server).processExpirations(server);
        // Buy orders and bid listings expire here as well, because the shop shows Orders and Bids
        // tabs too.
        MarketOrdersSavedData.get(server).processExpirations(server);
        MarketBidsSavedData.get(server).processExpirations(server);

        // Open the menu.
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new ShopMenu(id, inv, ContainerLevelAccess.m_39289_(player.m_9236_(), player.m_20183_())),
                Component.m_237113_("Shop")
        ));

        // Directly push what the client needs right now.
        // 1) Balance
        long bal = BalanceSavedData.get(server).get(player.m_20148_());
        // Balance goes straight over the channel; the later packets use sendToPlayer. Both target
        // only this player.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CBalanceSync(bal));

        // 2) Mailbox count
        MailboxSavedData mailbox = MailboxSavedData.get(server);
        int count = mailbox.getCount(player.m_20148_());
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CMailboxStatus(count));

        // 3) Time format (server-authoritative persistent data preference)
        String fmt = player.getPersistentData().m_128461_("econmc_time_format");
        // A missing or blank preference falls back to "short", the same default the client uses.
        if (fmt == null || fmt.isBlank()) fmt = "short";
        ModNetworking.sendToPlayer(player, new S2CTimeFormatSync(fmt));

        // 4) Auction page 0
        int pageSize = EconMCCommonConfig.PAGE_SIZE.get();
        // Page 0 uses an empty filter and no sorting, so every active listing is eligible. hasMore
        // is a separate query with the same arguments, which must stay in step with the page
        // query.
        ModNetworking.sendToPlayer(player, S2CAuctionPage.fromListings(
                0,
                AuctionHouseSavedData.get(server).getActiveListingsPageFilteredSorted("", C2SRequestAuctionPage.SortMode.NONE, 0, pageSize),
                AuctionHouseSavedData.get(server).hasMoreAfterPageFilteredSorted("", C2SRequestAuctionPage.SortMode.NONE, 0, pageSize)
        ));

        // 5) Orders page 0
        ModNetworking.sendToPlayer(player, S2COrdersPage.fromOrders(
                false,
                0,
                MarketOrdersSavedData.get(server).getActivePage("", 0, pageSize),
                MarketOrdersSavedData.get(server).hasMore("", 0, pageSize)
        ));

        // 6) Bids page 0
        ModNetworking.sendToPlayer(player, S2CBidsPage.fromListings(
                false,
                0,
                MarketBidsSavedData.get(server).getActivePage("", 0, pageSize),
                MarketBidsSavedData.get(server).hasMore("", 0, pageSize)
        ));
    }

    /**
     * Opens the Group menu for the player.
     * Also forces server -> client snapshot sync.
     */
    public static void openGroupMenu(ServerPlayer player) {
        // The group snapshot and balance are pushed after the menu is opened, so the Group screen
        // is filled without waiting for a request.
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new GroupMenu(id, inv, ContainerLevelAccess.m_39289_(player.m_9236_(), player.m_20183_())),
                Component.m_237113_("Group Control")
        ));

        GroupGuiSyncUtil.syncPlayer(player);
        ModNetworking.sendToPlayer(
                player,
                new S2CBalanceSync(BalanceSavedData.get(player.f_8924_).get(player.m_20148_()))
        );
    }

    /**
     * Opens the Create Listing GUI.
     * Processes auction and bid expirations first.
     */
    public static void openListingCreator(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        // Only auction and bid expirations run here; buy orders are not processed before the
        // listing creator opens.
        AuctionHouseSavedData.get(server).processExpirations(server);
        MarketBidsSavedData.get(server).processExpirations(server);

        // Unlike the other menus, ListingCreatorMenu gets no ContainerLevelAccess.
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new ListingCreatorMenu(id, inv),
                Component.m_237113_("Create Listing")
        ));
    }
}
