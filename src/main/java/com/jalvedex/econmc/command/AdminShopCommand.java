/*
 * Registers one admin command tree when commands are registered, with two branches: server shop
 * pricing and blacklisting, keyed on the item in the caller's main hand, and auction moderation,
 * keyed on a listing ID. Shop handlers read the held stack, build a key from it and write straight
 * into ServerShopSavedData or ShopBlacklistSavedData. Every auction handler first calls
 * processExpirations on AuctionHouseSavedData, so lookups and pages see listings after expiry has
 * been applied. Listing output is built from styled chat components with click links, so an admin
 * can page, inspect or cancel without typing IDs.
 */
package com.jalvedex.econmc.command;

import com.jalvedex.econmc.data.AuctionHouseSavedData;
import com.jalvedex.econmc.data.ServerShopSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;
import com.jalvedex.econmc.net.C2SRequestAuctionPage;
import com.jalvedex.econmc.util.CurrencyHelper;
import com.jalvedex.econmc.util.ItemKey;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing at class level lets Forge call the static onRegisterCommands method; the class keeps
 * no state besides the page size constant.
 */
@Mod.EventBusSubscriber(modid = "econmc")
public class AdminShopCommand {
    /**
     * Number of auction listings shown per page in /admin auction list; it is also printed in that
     * page's header. The blacklist list uses its own local page size of the same value.
     */
    private static final int LISTINGS_PER_PAGE = 10;

    /**
     * Builds the whole tree and registers it once; the shop and auction branches are attached to
     * the root before the single register call at the end.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The requires predicate sits on the root, so it gates every shop and auction subcommand
        // below it in one place.
        LiteralArgumentBuilder<CommandSourceStack> adminRoot = Commands.m_82127_("admin")
                .requires(src -> src.m_6761_(2));

        // /admin shop ...
        LiteralArgumentBuilder<CommandSourceStack> shopNode = Commands.m_82127_("shop");

        // buy
        shopNode.then(Commands.m_82127_("buy")
                .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            // Only a ServerPlayer has a main hand to read, so any other source
                            // such as the console gets a silent failure result of 0 with no error
                            // text.
                            if (!(src.m_81373_() instanceof ServerPlayer admin)) return 0;

                            ItemStack hand = admin.m_21205_();
                            // An empty hand is rejected because the price key is built from the
                            // held stack, and an empty stack would give no item to price.
                            if (hand.m_41619_()) {
                                src.m_81352_(Component.m_237113_("Hold the exact item in your main hand."));
                                return 0;
                            }

                            int price = IntegerArgumentType.getInteger(ctx, "price");
                            // The key comes from the held stack as it is, so the price applies to
                            // this exact item and not to every item of the same type.
                            ItemKey key = ItemKey.of(hand);

                            // A second buy command on the same key goes through the same setter,
                            // so setting a new price is just running the command again.
                            ServerShopSavedData.get(src.m_81377_()).setBuyPrice(key, price);

                            // Success returns 1 and failures return 0, matching the Brigadier
                            // convention that the result counts successful runs.
                            src.m_288197_(() ->
                                    Component.m_237113_("Server will BUY this exact item for " + price + " each."), true);
                            return 1;
                        })
                )
        );

        // sell + stock + cooldown + optional "unlimited"
        shopNode.then(Commands.m_82127_("sell")
                .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                        .then(Commands.m_82129_("stock", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("cooldownMinutes", IntegerArgumentType.integer(0))
                                        // normal limited stock
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            if (!(src.m_81373_() instanceof ServerPlayer admin)) return 0;

                                            ItemStack hand = admin.m_21205_();
                                            if (hand.m_41619_()) {
                                                src.m_81352_(Component.m_237113_("Hold the exact item in your main hand."));
                                                return 0;
                                            }

                                            int price = IntegerArgumentType.getInteger(ctx, "price");
                                            int stock = IntegerArgumentType.getInteger(ctx, "stock");
                                            int cooldownMin = IntegerArgumentType.getInteger(ctx, "cooldownMinutes");

                                            ItemKey key = ItemKey.of(hand);

                                            // Minutes become game ticks at 20 ticks per second, so
                                            // 5 minutes gives 5 × 60 × 20 = 6000 ticks. The cast
                                            // to long comes before the multiply because an int
                                            // product would overflow for very large minute values.
                                            long cooldownTicks = (long) cooldownMin * 60L * 20L;
                                            // The current game time is stored with the entry, so
                                            // restock timing counts from the moment the entry is
                                            // set.
                                            long now = admin.m_284548_().m_46467_();

                                            // The held stack is passed along with its key, and the
                                            // final false marks this entry as limited stock with
                                            // the cooldown in effect.
                                            ServerShopSavedData.get(src.m_81377_())
                                                    .setSellEntry(
                                                            key,
                                                            hand.m_255036_(1),
                                                            price,
                                                            stock,
                                                            cooldownTicks,
                                                            now,
                                                            false
                                                    );

                                            src.m_288197_(() ->
                                                    Component.m_237113_("Server will SELL this exact item for "
                                                            + price + " (stock " + stock + ", restock " + cooldownMin + "m)."), true);
                                            return 1;
                                        })
                                        // unlimited stock mode
                                        .then(Commands.m_82127_("unlimited")
                                                .executes(ctx -> {
                                                    // The unlimited variant takes the same stock and
                                                    // cooldown arguments, because it is a child of the
                                                    // cooldown node, and stores them, but passes true as
                                                    // the last flag.
                                                    CommandSourceStack src = ctx.getSource();
                                                    if (!(src.m_81373_() instanceof ServerPlayer admin)) return 0;

                                                    ItemStack hand = admin.m_21205_();
                                                    if (hand.m_41619_()) {
                                                        src.m_81352_(Component.m_237113_("Hold the exact item in your main hand."));
                                                        return 0;
                                                    }

                                                    int price = IntegerArgumentType.getInteger(ctx, "price");
                                                    int stock = IntegerArgumentType.getInteger(ctx, "stock");
                                                    int cooldownMin = IntegerArgumentType.getInteger(ctx, "cooldownMinutes");

                                                    ItemKey key = ItemKey.of(hand);

                                                    // The tick conversion repeats the limited branch, so
                                                    // the stored cooldown is identical whichever branch
                                                    // created the entry.
                                                    long cooldownTicks = (long) cooldownMin * 60L * 20L;
                                                    long now = admin.m_284548_().m_46467_();

                                                    ServerShopSavedData.get(src.m_81377_())
                                                            .setSellEntry(
                                                                    key,
                                                                    hand.m_255036_(1),
                                                                    price,
                                                                    stock,
                                                                    cooldownTicks,
                                                                    now,
                                                                    true
                                                            );

                                                    // The reply leaves out the stock and cooldown
                                                    // numbers, since with the unlimited flag the message
                                                    // reports restock as ignored.
                                                    src.m_288197_(() ->
                                                            Component.m_237113_("Server will SELL this exact item for "
                                                                    + price + " with UNLIMITED stock (restock ignored)."), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
        );

        // remove entries (exact-match semantics)
        shopNode.then(Commands.m_82127_("remove_buy")
                .executes(ctx -> {
                    // Removal needs no arguments; the target is the exact item held, so an admin
                    // must hold an item that builds the same key as when the price was set.
                    CommandSourceStack src = ctx.getSource();
                    if (!(src.m_81373_() instanceof ServerPlayer admin)) return 0;

                    ItemStack hand = admin.m_21205_();
                    if (hand.m_41619_()) {
                        src.m_81352_(Component.m_237113_("Hold the exact item in your main hand."));
                        return 0;
                    }

                    ItemKey key = ItemKey.of(hand);

                    // The reply is sent whatever removeBuy does, so it also appears when no buy
                    // price existed for the key.
                    ServerShopSavedData.get(src.m_81377_()).removeBuy(key);

                    src.m_288197_(() ->
                            Component.m_237113_("Removed server BUY price for that exact item."), true);
                    return 1;
                })
        );

        shopNode.then(Commands.m_82127_("remove_sell")
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    if (!(src.m_81373_() instanceof ServerPlayer admin)) return 0;

                    ItemStack hand = admin.m_21205_();
                    if (hand.m_41619_()) {
                        src.m_81352_(Component.m_237113_("Hold the exact item in your main hand."));
                        return 0;
                    }

                    ItemKey key = ItemKey.of(hand);

                    // As with remove_buy, the success reply does not depend on whether a sell
                    // entry existed.
                    ServerShopSavedData.get(src.m_81377_()).removeSell(key);

                    src.m_288197_(() ->
                            Component.m_237113_("Removed server SELL entry for that exact item."), true);
                    return 1;
                })
        );

        // Blacklist handlers work by item type through ShopBlacklistSavedData.getItemId, unlike
        // the exact-item keys of the price commands. The list page defaults to 1 when no page is
        // given.
        shopNode.then(Commands.m_82127_("blacklist")
                .then(Commands.m_82127_("add")
                        .executes(ctx -> blacklistAdd(ctx.getSource())))
                .then(Commands.m_82127_("remove")
                        .executes(ctx -> blacklistRemove(ctx.getSource())))
                .then(Commands.m_82127_("check")
                        .executes(ctx -> blacklistCheck(ctx.getSource())))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> blacklistList(ctx.getSource(), 1))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> blacklistList(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page")))))
        );

        adminRoot.then(shopNode);

        LiteralArgumentBuilder<CommandSourceStack> auctionNode = Commands.m_82127_("auction");
        // With no page argument the list starts at page 1; the page argument cannot go below 1.
        auctionNode.then(Commands.m_82127_("list")
                .executes(ctx -> listAdminAuctions(ctx.getSource(), 1))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                        .executes(ctx -> listAdminAuctions(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "page")))));

        auctionNode.then(Commands.m_82127_("info")
                .then(Commands.m_82129_("id", LongArgumentType.longArg(1))
                        .executes(ctx -> showAuctionInfo(ctx.getSource(), LongArgumentType.getLong(ctx, "id")))));

        auctionNode.then(Commands.m_82127_("creator")
                .then(Commands.m_82129_("id", LongArgumentType.longArg(1))
                        .executes(ctx -> showAuctionCreator(ctx.getSource(), LongArgumentType.getLong(ctx, "id")))));

        // owner is an alias and runs the same handler as creator.
        auctionNode.then(Commands.m_82127_("owner")
                .then(Commands.m_82129_("id", LongArgumentType.longArg(1))
                        .executes(ctx -> showAuctionCreator(ctx.getSource(), LongArgumentType.getLong(ctx, "id")))));

        auctionNode.then(Commands.m_82127_("cancel")
                .then(Commands.m_82129_("id", LongArgumentType.longArg(1))
                        .executes(ctx -> {
                            long id = LongArgumentType.getLong(ctx, "id");
                            MinecraftServer server = ctx.getSource().m_81377_();
                            // The auction handlers need the server to reach saved data, so a
                            // source with no server ends the command with 0.
                            if (server == null) return 0;

                            AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
                            // Expirations run before the lookup so a listing past its time is
                            // settled first and is not cancelled as if still active.
                            ah.processExpirations(server);

                            AuctionHouseSavedData.Listing listing = ah.getListing(id);
                            // A missing ID gets its own message here; an ID that exists but cannot
                            // be cancelled is reported separately below.
                            if (listing == null) {
                                ctx.getSource().m_81352_(
                                        Component.m_237113_("No listing found with ID " + id + ".")
                                );
                                return 0;
                            }

                            // adminCancelListing returns false when the listing exists but the
                            // cancel does not go through, which the error text gives as not
                            // active, sold or expired.
                            boolean ok = ah.adminCancelListing(server, id);
                            if (!ok) {
                                ctx.getSource().m_81352_(
                                        Component.m_237113_("Could not cancel listing " + id + " (not active / already sold / expired).")
                                );
                                return 0;
                            }

                            // The item name comes from the listing object fetched before the
                            // cancel, so it is still there for the confirmation after the listing
                            // leaves the active set.
                            String itemName = listing.stack.m_41786_().getString();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("Cancelled auction ID " + id + " (" + itemName + "). Item returned to seller mailbox."),
                                    true
                            );
                            return 1;
                        })
                )
        );

        adminRoot.then(auctionNode);

        // Registration happens only once the tree is complete; nodes added after this call would
        // not be part of the registered command.
        event.getDispatcher().register(adminRoot);
    }

    /**
     * Prints one page of active auctions with no text filter and no sort, then a pager line.
     * pageIndex is zero-based, so page 3 asks for listings 20–29 with LISTINGS_PER_PAGE at 10.
     */
    private static int listAdminAuctions(CommandSourceStack source, int page) {
        MinecraftServer server = source.m_81377_();
        if (server == null) return 0;

        AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
        // Expirations run first so the page and the hasMore check both count the same set of
        // active listings.
        ah.processExpirations(server);

        int pageIndex = Math.max(0, page - 1);
        // The empty string and SortMode.NONE mean the admin sees every active listing, not a
        // player's filtered view.
        List<AuctionHouseSavedData.Listing> list = ah.getActiveListingsPageFilteredSorted(
                "", C2SRequestAuctionPage.SortMode.NONE, pageIndex, LISTINGS_PER_PAGE
        );
        // hasMore uses the same filter, sort, index and size as the page query, so the Next link
        // shows only when a later page has at least one listing.
        boolean hasMore = ah.hasMoreAfterPageFilteredSorted(
                "", C2SRequestAuctionPage.SortMode.NONE, pageIndex, LISTINGS_PER_PAGE
        );

        if (list.isEmpty()) {
            // On page 1 an empty result means there are no listings at all, so no pager is shown.
            // On a later page the pager is still sent with hasMore false, so only Prev is
            // clickable and the admin can step back.
            if (pageIndex == 0) {
                source.m_288197_(() -> Component.m_237113_("No active auction listings."), false);
            } else {
                source.m_288197_(() -> Component.m_237113_("No active auction listings on page " + page + "."), false);
                sendPager(source, page, false);
            }
            return 1;
        }

        source.m_288197_(() -> Component.m_237113_("Admin Auction Listings - Page " + page + " (" + LISTINGS_PER_PAGE + " per page)")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        for (AuctionHouseSavedData.Listing listing : list) {
            String itemName = listing.stack.m_41786_().getString();
            String sellerName = resolveName(server, listing.seller);

            // Each line shows ID, quantity and name, formatted price and seller, and ends with two
            // links: Info runs the info command at once, while Cancel only fills it into chat so
            // the admin must confirm by sending it.
            MutableComponent line = Component.m_237113_("#" + listing.id + " ").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_("| x" + listing.qty + " " + itemName).m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(" | " + CurrencyHelper.format(listing.price)).m_130940_(ChatFormatting.GREEN))
                    .m_7220_(Component.m_237113_(" | Seller: ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(sellerName).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(clickableCommand("[Info]", "/admin auction info " + listing.id, "Show creator and listing details", ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" "))
                    .m_7220_(suggestCommand("[Cancel]", "/admin auction cancel " + listing.id, "Fill cancel command for listing #" + listing.id, ChatFormatting.RED));

            source.m_288197_(() -> line, false);
        }

        // The pager follows the listing lines so the navigation links sit below the page they move
        // from.
        sendPager(source, page, hasMore);
        return 1;
    }

    /**
     * Shows the details of one listing. Its error text calls it active, but the lookup is
     * getListing after expiry processing, so the status line shows whatever status the stored
     * listing has.
     */
    private static int showAuctionInfo(CommandSourceStack source, long id) {
        MinecraftServer server = source.m_81377_();
        if (server == null) return 0;

        AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
        ah.processExpirations(server);

        AuctionHouseSavedData.Listing listing = ah.getListing(id);
        if (listing == null) {
            source.m_81352_(Component.m_237113_("No active listing found with ID " + id + "."));
            return 0;
        }

        String sellerName = resolveName(server, listing.seller);
        String itemName = listing.stack.m_41786_().getString();
        // Time left is the listing's expiry tick minus the current game time, clamped at 0 so an
        // overdue listing shows "0m" and not a negative time.
        long ticksLeft = Math.max(0L, listing.expiresAtTick - server.m_129783_().m_46467_());

        source.m_288197_(() -> Component.m_237113_("Auction Listing #" + id).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        // Both the resolved name and the raw UUID are printed, so the creator can be identified
        // even when the name falls back to Unknown.
        source.m_288197_(() -> Component.m_237113_("Creator: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(sellerName).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" (" + listing.seller + ")").m_130940_(ChatFormatting.DARK_GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("Item: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("x" + listing.qty + " " + itemName).m_130940_(ChatFormatting.WHITE)), false);
        source.m_288197_(() -> Component.m_237113_("Price: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(CurrencyHelper.format(listing.price)).m_130940_(ChatFormatting.GREEN)), false);
        source.m_288197_(() -> Component.m_237113_("Status: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(listing.status.name()).m_130940_(ChatFormatting.YELLOW)), false);
        source.m_288197_(() -> Component.m_237113_("Expires in: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(formatTicks(ticksLeft)).m_130940_(ChatFormatting.LIGHT_PURPLE)), false);
        return 1;
    }

    /**
     * Backs both the creator and owner subcommands. It runs the same expiry and lookup steps as
     * showAuctionInfo but prints only the seller's name and UUID.
     */
    private static int showAuctionCreator(CommandSourceStack source, long id) {
        MinecraftServer server = source.m_81377_();
        if (server == null) return 0;

        AuctionHouseSavedData ah = AuctionHouseSavedData.get(server);
        ah.processExpirations(server);

        AuctionHouseSavedData.Listing listing = ah.getListing(id);
        if (listing == null) {
            source.m_81352_(Component.m_237113_("No active listing found with ID " + id + "."));
            return 0;
        }

        String sellerName = resolveName(server, listing.seller);
        source.m_288197_(() -> Component.m_237113_("Listing #" + id + " was created by ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(sellerName).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" (" + listing.seller + ")").m_130940_(ChatFormatting.DARK_GRAY)), false);

        return 1;
    }

    /**
     * Builds a single Prev/Next line for the auction list. Each side is either a run-command link
     * to the next page number or the same label in dark gray with no click action, so the layout
     * stays the same at either end.
     */
    private static void sendPager(CommandSourceStack source, int page, boolean hasMore) {
        MutableComponent nav = Component.m_237113_("");
        // Page 1 has nothing before it, so Prev is only clickable from page 2 onward and links to
        // page − 1.
        if (page > 1) {
            nav.m_7220_(clickableCommand("[< Prev]", "/admin auction list " + (page - 1), "Show previous page", ChatFormatting.AQUA));
        } else {
            nav.m_7220_(Component.m_237113_("[< Prev]").m_130940_(ChatFormatting.DARK_GRAY));
        }
        nav.m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY));
        // Next depends on hasMore from the caller and not on the page number, because the total
        // page count is never computed for auctions.
        if (hasMore) {
            nav.m_7220_(clickableCommand("[Next >]", "/admin auction list " + (page + 1), "Show next page", ChatFormatting.AQUA));
        } else {
            nav.m_7220_(Component.m_237113_("[Next >]").m_130940_(ChatFormatting.DARK_GRAY));
        }
        source.m_288197_(() -> nav, false);
    }

    /**
     * RUN_COMMAND runs the command as soon as the text is clicked; the hover text explains what
     * the click will do.
     */
    private static MutableComponent clickableCommand(String label, String command, String hover, ChatFormatting color) {
        return Component.m_237113_(label).m_130938_(style -> style
                .m_131140_(color)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }

    /**
     * SUGGEST_COMMAND only puts the command into the chat input, so nothing happens until the
     * player sends it; this is used for the destructive Cancel action.
     */
    private static MutableComponent suggestCommand(String label, String command, String hover, ChatFormatting color) {
        return Component.m_237113_(label).m_130938_(style -> style
                .m_131140_(color)
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }

    /**
     * Turns a seller UUID into a display name, trying three sources in order: an online player,
     * then the profile cache, then a placeholder built from the UUID.
     */
    private static String resolveName(MinecraftServer server, UUID id) {
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) return online.m_36316_().getName();

        // The cache is checked for null and a cached profile with a null name is skipped, so
        // either case falls through to the placeholder.
        GameProfileCache cache = server.m_129927_();
        if (cache != null) {
            Optional<GameProfile> gp = cache.m_11002_(id);
            if (gp.isPresent() && gp.get().getName() != null) return gp.get().getName();
        }
        // A UUID string always has 36 characters, so the first 8 can always be taken; a UUID
        // starting with 12345678 gives "Unknown (12345678)".
        String s = id.toString();
        return "Unknown (" + s.substring(0, 8) + ")";
    }

    /**
     * Turns ticks into a short text with at most two units, using 20 ticks per second. 2,000,000
     * ticks is 100,000 s, which gives "1d 3h"; 200,000 ticks is 10,000 s, which gives "2h 46m";
     * anything under 1,200 ticks shows "0m".
     */
    private static String formatTicks(long ticks) {
        // Integer division drops leftover ticks and seconds, so every value rounds down; the clamp
        // keeps negative input at zero.
        long totalSeconds = Math.max(0L, ticks / 20L);
        long days = totalSeconds / 86_400L;
        long hours = (totalSeconds % 86_400L) / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        // Once a listing has a day or more left, minutes are left out; with an hour or more,
        // seconds are dropped as well.
        if (days > 0L) return days + "d " + hours + "h";
        if (hours > 0L) return hours + "h " + minutes + "m";
        return minutes + "m";
    }

    /**
     * Adds the held item's type to the shop blacklist. The ID is worked out before the add so both
     * the error and the success message can name it.
     */
    private static int blacklistAdd(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer admin)) return 0;

        ItemStack hand = admin.m_21205_();
        if (hand.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold the item type you want to blacklist in your main hand."));
            return 0;
        }

        ShopBlacklistSavedData data = ShopBlacklistSavedData.get(source.m_81377_());
        ResourceLocation id = ShopBlacklistSavedData.getItemId(hand);
        // add returns false for an item already on the list, which is reported as an error with
        // result 0 and nothing changed.
        if (!data.add(hand)) {
            source.m_81352_(Component.m_237113_(id + " is already blacklisted."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Blacklisted " + id + ". Players can no longer auction, bid, or order this item.")
                .m_130940_(ChatFormatting.RED), true);
        return 1;
    }

    /**
     * Mirrors blacklistAdd: remove returns false when the type was not listed, and that case is
     * reported as an error.
     */
    private static int blacklistRemove(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer admin)) return 0;

        ItemStack hand = admin.m_21205_();
        if (hand.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold the item type you want to remove from the blacklist."));
            return 0;
        }

        ShopBlacklistSavedData data = ShopBlacklistSavedData.get(source.m_81377_());
        ResourceLocation id = ShopBlacklistSavedData.getItemId(hand);
        if (!data.remove(hand)) {
            source.m_81352_(Component.m_237113_(id + " is not blacklisted."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Removed " + id + " from the shop blacklist.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Read-only check of the held item's type. It returns 1 whether or not the type is listed,
     * since both are valid answers and not failures.
     */
    private static int blacklistCheck(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer admin)) return 0;

        ItemStack hand = admin.m_21205_();
        if (hand.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold an item in your main hand."));
            return 0;
        }

        ShopBlacklistSavedData data = ShopBlacklistSavedData.get(source.m_81377_());
        ResourceLocation id = ShopBlacklistSavedData.getItemId(hand);
        if (data.isBlacklisted(hand)) {
            source.m_288197_(() -> Component.m_237113_(id + " is blacklisted.")
                    .m_130940_(ChatFormatting.RED), false);
        } else {
            source.m_288197_(() -> Component.m_237113_(id + " is not blacklisted.")
                    .m_130940_(ChatFormatting.GREEN), false);
        }
        return 1;
    }

    /**
     * Shows one page of blacklisted item IDs from a snapshot list. Unlike the auction list it
     * checks the page range itself and prints a page X/Y header, with no pager line.
     */
    private static int blacklistList(CommandSourceStack source, int page) {
        ShopBlacklistSavedData data = ShopBlacklistSavedData.get(source.m_81377_());
        // Working from a snapshot list gives stable indexes for the start and end of the page
        // within this call.
        List<ResourceLocation> ids = data.getIdsSnapshot();
        if (ids.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("The shop blacklist is empty."), false);
            return 1;
        }

        int pageSize = 10;
        int pageIndex = Math.max(0, page - 1);
        int start = pageIndex * pageSize;
        int end = Math.min(ids.size(), start + pageSize);
        // A page past the end is an error with result 0. With 23 entries, page 3 covers indexes 20
        // to 22 and page 4 starts at 30, so it is rejected.
        if (start >= ids.size()) {
            source.m_81352_(Component.m_237113_("No blacklist entries on page " + page + "."));
            return 0;
        }

        // The page count is a ceiling division: 23 entries give (23 + 9) / 10 = 3 pages.
        int maxPage = Math.max(1, (ids.size() + pageSize - 1) / pageSize);
        source.m_288197_(() -> Component.m_237113_("Shop Blacklist - Page " + page + "/" + maxPage)
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        for (int i = start; i < end; i++) {
            ResourceLocation id = ids.get(i);
            // createDisplayStack may return an empty stack for an ID, in which case the line
            // repeats the raw ID in place of a display name.
            ItemStack display = data.createDisplayStack(id);
            String itemName = display.m_41619_() ? id.toString() : display.m_41786_().getString();
            MutableComponent line = Component.m_237113_("- ").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(id.toString()).m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(itemName).m_130940_(ChatFormatting.WHITE));
            source.m_288197_(() -> line, false);
        }
        return 1;
    }
}
