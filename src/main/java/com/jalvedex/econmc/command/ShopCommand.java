/*
 * Registers the /shop, /listings and /ah chat commands and routes each one to a handler that works
 * on server-side saved data: balances, the server shop's buy prices, the auction house and an item
 * blacklist. Selling to the server takes items from the player's held stack and credits their
 * balance. Listing an auction takes items from the held stack, or from two inventory lists when
 * scan is given, and then creates a listing with an expiry counted in ticks. Auction handlers run
 * expiration processing first, then query or change the auction data and reply in chat, with
 * clickable pager, buy and cancel links that lead back into these same commands. Balance and
 * time-format changes are pushed to the client with sync packets once the server state has
 * changed.
 */
package com.jalvedex.econmc.command;

import com.jalvedex.econmc.api.EconMCMenuApi;
import com.jalvedex.econmc.data.AuctionHouseSavedData;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.ServerShopSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;
import com.jalvedex.econmc.net.C2SRequestAuctionPage;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CBalanceSync;
import com.jalvedex.econmc.net.S2CTimeFormatSync;
import com.jalvedex.econmc.util.CurrencyHelper;
import com.jalvedex.econmc.util.ItemKey;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.LongArgumentType.getLong;

/**
 * Subscribed to the event bus under the econmc mod id, so onRegisterCommands runs when commands
 * are registered. Every member is static and the class holds no instance state.
 */
@Mod.EventBusSubscriber(modid = "econmc")
public class ShopCommand {

    /**
     * Key for the player's chosen auction time format in their persistent data. Any value read
     * back goes through normalizeTimeFmt.
     */
    private static final String TAG_TIME_FMT = "econmc_time_format"; // short|decimal|long
    /**
     * Upper bound on auction duration in days; the listing confirmation text also shows it.
     */
    private static final int MAX_DAYS = 90;
    /**
     * 90 days in minutes: 90 * 24 * 60 = 129600. clampMinutes uses this as its ceiling.
     */
    private static final int MAX_MINUTES = MAX_DAYS * 24 * 60;

    // Chat page size
    private static final int LISTINGS_PER_PAGE = 10;

    /**
     * Builds three command trees. Every handler returns 1 on success and 0 when it refuses, and
     * most refusals also send an error message.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare /shop root opens the shop menu. Its subcommands cover selling, listing and
        // buying auctions, the player's own listings, cancelling, and the time format. au_list and
        // listings call the same handler and differ only in the command text used for pager links.
        // Integer and long arguments have a minimum of 1, so zero or negative quantities, pages
        // and IDs are rejected during parsing, before any handler runs.
        event.getDispatcher().register(
                Commands.m_82127_("shop")
                        .requires(CommandAccess::canUseShop)
                        .executes(ctx -> openShop(ctx.getSource()))

                        // /shop sell <qty>
                        .then(Commands.m_82127_("sell")
                                .then(Commands.m_82129_("qty", IntegerArgumentType.integer(1))
                                        .executes(ctx -> sellToServer(
                                                ctx.getSource(),
                                                getInteger(ctx, "qty")
                                        ))
                                )
                        )

                        // /shop au_list [page]
                        .then(Commands.m_82127_("au_list")
                                .executes(ctx -> listAuctions(ctx.getSource(), 1, "/shop au_list"))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> listAuctions(ctx.getSource(), getInteger(ctx, "page"), "/shop au_list"))
                                )
                        )

                        // /shop listings [page] (shows active auction listings)
                        .then(Commands.m_82127_("listings")
                                .executes(ctx -> listAuctions(ctx.getSource(), 1, "/shop listings"))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> listAuctions(ctx.getSource(), getInteger(ctx, "page"), "/shop listings"))
                                )
                        )

                        // /shop au_buy <id>
                        .then(Commands.m_82127_("au_buy")
                                .then(Commands.m_82129_("id", LongArgumentType.longArg(1))
                                        .executes(ctx -> buyAuction(ctx.getSource(), getLong(ctx, "id")))
                                )
                        )

                        // /shop my_listings [page]
                        .then(Commands.m_82127_("my_listings")
                                .executes(ctx -> myListings(ctx.getSource(), 1, "/shop my_listings"))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> myListings(ctx.getSource(), getInteger(ctx, "page"), "/shop my_listings"))
                                )
                        )

                        // /shop au_cancel <id>
                        .then(Commands.m_82127_("au_cancel")
                                .then(Commands.m_82129_("id", LongArgumentType.longArg(1))
                                        .executes(ctx -> cancelAuction(ctx.getSource(), getLong(ctx, "id")))
                                )
                        )

                        // /shop format time short|decimal|long
                        .then(Commands.m_82127_("format")
                                .then(Commands.m_82127_("time")
                                        .then(Commands.m_82127_("short").executes(ctx -> setTimeFormatCmd(ctx.getSource(), "short")))
                                        .then(Commands.m_82127_("decimal").executes(ctx -> setTimeFormatCmd(ctx.getSource(), "decimal")))
                                        .then(Commands.m_82127_("long").executes(ctx -> setTimeFormatCmd(ctx.getSource(), "long")))
                                )
                        )
        );

        // /listings is a shorter alias tree. Bare, it shows page 1 of all auctions; "mine" shows
        // the caller's own listings; a number selects a page. The base command strings passed here
        // keep pager links inside the /listings tree.
        event.getDispatcher().register(
                Commands.m_82127_("listings")
                        .requires(CommandAccess::canUseShop)
                        .executes(ctx -> listAuctions(ctx.getSource(), 1, "/listings"))
                        .then(Commands.m_82127_("mine")
                                .executes(ctx -> myListings(ctx.getSource(), 1, "/listings mine"))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> myListings(ctx.getSource(), getInteger(ctx, "page"), "/listings mine"))
                                )
                        )
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> listAuctions(ctx.getSource(), getInteger(ctx, "page"), "/listings"))
                        )
        );

        // /ah is gated separately from /shop, by canUseAuction. Without a duration the listing
        // defaults to 60 minutes. With one, the unit literal decides how toMinutes scales it. A
        // trailing scan literal switches from the held stack alone to matching items across the
        // inventory. For example, "/ah 16 500 2 hours scan" lists 16 items for 500 in total,
        // lasting 120 minutes, drawn from the inventory.
        event.getDispatcher().register(
                Commands.m_82127_("ah")
                        .requires(CommandAccess::canUseAuction)
                        .executes(ctx -> {
                            // Bare /ah only prints the usage line and lists nothing, yet it still
                            // returns 1.
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("Usage: /ah <qty> <price> <duration> <minutes|hours|days> [scan]"),
                                    false
                            );
                            return 1;
                        })
                        .then(Commands.m_82129_("qty", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                                        .executes(ctx -> auctionList(
                                                ctx.getSource(),
                                                getInteger(ctx, "qty"),
                                                getInteger(ctx, "price"),
                                                60,
                                                false
                                        ))
                                        .then(Commands.m_82127_("scan")
                                                .executes(ctx -> auctionList(
                                                        ctx.getSource(),
                                                        getInteger(ctx, "qty"),
                                                        getInteger(ctx, "price"),
                                                        60,
                                                        true
                                                ))
                                        )
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .then(Commands.m_82127_("minutes")
                                                        .executes(ctx -> auctionList(
                                                                ctx.getSource(),
                                                                getInteger(ctx, "qty"),
                                                                getInteger(ctx, "price"),
                                                                toMinutes(getInteger(ctx, "duration"), "minutes"),
                                                                false
                                                        ))
                                                        .then(Commands.m_82127_("scan")
                                                                .executes(ctx -> auctionList(
                                                                        ctx.getSource(),
                                                                        getInteger(ctx, "qty"),
                                                                        getInteger(ctx, "price"),
                                                                        toMinutes(getInteger(ctx, "duration"), "minutes"),
                                                                        true
                                                                ))
                                                        )
                                                )
                                                .then(Commands.m_82127_("hours")
                                                        .executes(ctx -> auctionList(
                                                                ctx.getSource(),
                                                                getInteger(ctx, "qty"),
                                                                getInteger(ctx, "price"),
                                                                toMinutes(getInteger(ctx, "duration"), "hours"),
                                                                false
                                                        ))
                                                        .then(Commands.m_82127_("scan")
                                                                .executes(ctx -> auctionList(
                                                                        ctx.getSource(),
                                                                        getInteger(ctx, "qty"),
                                                                        getInteger(ctx, "price"),
                                                                        toMinutes(getInteger(ctx, "duration"), "hours"),
                                                                        true
                                                                ))
                                                        )
                                                )
                                                .then(Commands.m_82127_("days")
                                                        .executes(ctx -> auctionList(
                                                                ctx.getSource(),
                                                                getInteger(ctx, "qty"),
                                                                getInteger(ctx, "price"),
                                                                toMinutes(getInteger(ctx, "duration"), "days"),
                                                                false
                                                        ))
                                                        .then(Commands.m_82127_("scan")
                                                                .executes(ctx -> auctionList(
                                                                        ctx.getSource(),
                                                                        getInteger(ctx, "qty"),
                                                                        getInteger(ctx, "price"),
                                                                        toMinutes(getInteger(ctx, "duration"), "days"),
                                                                        true
                                                                ))
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    /**
     * Maps any input to one of the three known formats, ignoring case. "LONG" becomes "long",
     * while null or an unknown word such as "full" falls back to "short". Both reading and writing
     * go through this method, so stored and synced values stay within the three names.
     */
    private static String normalizeTimeFmt(String s) {
        // The null guard is needed because s is lowercased next, which would throw on null.
        if (s == null) return "short";
        s = s.toLowerCase();
        return switch (s) {
            case "short", "decimal", "long" -> s;
            default -> "short";
        };
    }

    /**
     * Reads the stored format and normalizes it, so any stored value other than the three names
     * yields "short".
     */
    private static String getPlayerTimeFmt(ServerPlayer p) {
        return normalizeTimeFmt(p.getPersistentData().m_128461_(TAG_TIME_FMT));
    }

    /**
     * Normalizes again before writing, so callers can pass unchecked text without an unknown
     * format being stored.
     */
    private static void setPlayerTimeFmt(ServerPlayer p, String fmt) {
        p.getPersistentData().m_128359_(TAG_TIME_FMT, normalizeTimeFmt(fmt));
    }

    /**
     * Only a ServerPlayer source can hold the setting; any other source gets 0 and no message. The
     * same normalized string is stored on the server and then sent to the client, so both sides
     * agree.
     */
    private static int setTimeFormatCmd(CommandSourceStack source, String fmt) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            String normalized = normalizeTimeFmt(fmt);
            setPlayerTimeFmt(player, normalized);
            ModNetworking.sendToPlayer(player, new S2CTimeFormatSync(normalized));
            source.m_288197_(() -> Component.m_237113_("Auction time format set to: " + normalized), false);
            return 1;
        }
        return 0;
    }

    // ----------------
    // Normal shop
    // ----------------

    private static int openShop(CommandSourceStack source) {
        // Non-player sources get 0 without a message. Opening the menu itself is left to
        // EconMCMenuApi.
        if (source.m_81373_() instanceof ServerPlayer player) {
            EconMCMenuApi.openShop(player);
            return 1;
        }
        return 0;
    }

    /**
     * Sells qty of the held item to the server at the shop's buy price for its key. The checks run
     * in order: something must be held, the stack must hold at least qty, and the shop must have a
     * buy price. Nothing is taken or credited until all three pass.
     */
    private static int sellToServer(CommandSourceStack source, int qty) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        // The held stack is worked on in place, so the later call with qty acts on this same
        // object in the player's hand.
        ItemStack hand = player.m_21205_();
        if (hand.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold the exact item you want to sell in your main hand."));
            return 0;
        }
        // Only the held stack counts here, unlike /ah scan. Selling 20 from a held stack of 16 is
        // refused even if more of the item sits elsewhere in the inventory.
        if (hand.m_41613_() < qty) {
            source.m_81352_(Component.m_237113_("You only have " + hand.m_41613_() + " in your main hand."));
            return 0;
        }

        // The key comes from the held stack, and the price lookup below uses only this key.
        ItemKey key = ItemKey.of(hand);

        ServerShopSavedData shop = ServerShopSavedData.get(source.m_81377_());
        // An empty OptionalInt means the server has no buy price for this key.
        java.util.OptionalInt priceOpt = shop.getBuyPrice(key);

        if (priceOpt.isEmpty()) {
            source.m_81352_(Component.m_237113_("The server is not buying that exact item right now."));
            return 0;
        }

        int unitPrice = priceOpt.getAsInt();
        // The price is widened to long before multiplying, so unitPrice times qty cannot overflow
        // int. For example, 50 each for 64 items gives 3200.
        long total = (long) unitPrice * qty;

        // The qty is taken from the held stack here, after every check has passed, and the balance
        // is credited straight after.
        hand.m_41774_(qty);

        BalanceSavedData balances = BalanceSavedData.get(source.m_81377_());
        balances.add(player.m_20148_(), total);

        source.m_288197_(() -> Component.m_237113_(
                "Sold x" + qty + " for +" + CurrencyHelper.format(total) + " (+" + CurrencyHelper.format(unitPrice) + " each)."
        ), false);

        // Sends the balance read back after crediting, so the client shows the stored figure
        // rather than a value worked out here.
        ModNetworking.sendToPlayer(player, new S2CBalanceSync(balances.get(player.m_20148_())));
        return 1;
    }

    // ----------------
    // Auction house
    // ----------------

    private static int auctionList(CommandSourceStack source, int qty, int price, int minutes, boolean scanInventory) {
        // Creates an auction listing. price is the listing's total price, as the confirmation text
        // shows, and minutes is clamped to 1..129600 before use.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        // Expirations are processed before a new listing is created, so the auction data is
        // current when the listing is added.
        AuctionHouseSavedData.get(source.m_81377_()).processExpirations(source.m_81377_());

        // Something must be held even in scan mode. The held stack decides which item is listed
        // and is the stack the blacklist check examines.
        ItemStack handLive = player.m_21205_();
        if (handLive.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold the exact item you want to auction in your main hand."));
            return 0;
        }

        // Blacklisted items are refused before any items are taken.
        if (ShopBlacklistSavedData.get(source.m_81377_()).isBlacklisted(handLive)) {
            source.m_81352_(Component.m_237113_("That item is blacklisted from auctions."));
            return 0;
        }

        // Out-of-range durations are clamped rather than refused. toMinutes has already clamped,
        // and the 60-minute default is inside the range.
        int duration = clampMinutes(minutes);
        // The template is built from the held stack before anything is removed. Scan mode matches
        // inventory entries against it, and the listing stores it.
        ItemStack template = handLive.m_255036_(1);

        // Without scan, only the held stack is used, and it must cover qty on its own.
        if (!scanInventory) {
            if (handLive.m_41613_() < qty) {
                source.m_81352_(Component.m_237113_("You only have " + handLive.m_41613_() + " in your main hand."));
                return 0;
            }
            // The qty is taken from the held stack before the listing is created.
            handLive.m_41774_(qty);
            return createListingAndAnnounce(source, player, template, qty, price, duration);
        }

        // Counts across both inventory lists first, so taking only begins once the full qty is
        // known to be there. A partial take never happens on this path, because counting and
        // taking walk the same two lists with the same match.
        int available = countMatchingInInventory(player, template);
        if (available < qty) {
            source.m_81352_(Component.m_237113_("You only have " + available + " total matching item(s) in your inventory."));
            return 0;
        }

        takeMatchingFromInventory(player, template, qty);
        return createListingAndAnnounce(source, player, template, qty, price, duration);
    }

    /**
     * Turns minutes into an absolute expiry tick and records the listing under the player's ID.
     * The 60L makes the arithmetic long. Example: with now at 1000 and 60 minutes, expiresAt is
     * 1000 + 60 * 60 * 20 = 73000.
     */
    private static int createListingAndAnnounce(CommandSourceStack source, ServerPlayer player, ItemStack template, int qty, int price, int minutes) {
        long now = player.m_284548_().m_46467_();
        // 20 ticks per second
        long expiresAt = now + (minutes * 60L * 20L);

        AuctionHouseSavedData.Listing listing = AuctionHouseSavedData.get(source.m_81377_())
                .createListing(player.m_20148_(), template, qty, price, expiresAt);

        // The confirmation shows the clamped duration in minutes and the listing ID that au_buy
        // and au_cancel take.
        source.m_288197_(() -> Component.m_237113_(
                "Auction listed (ID " + listing.id + "): x" + qty + " for " + CurrencyHelper.format(price) + " total, " + minutes + "m (max " + MAX_DAYS + "d)."
        ), false);

        return 1;
    }

    /**
     * Adds up the counts of non-empty entries that match template under ItemStack.m_150942_, in
     * f_35974_ and then f_35976_. takeMatchingFromInventory walks the same two lists with the same
     * test, so the count checked here is exactly what can be taken.
     */
    private static int countMatchingInInventory(ServerPlayer player, ItemStack template) {
        int total = 0;
        for (ItemStack st : player.m_150109_().f_35974_) {
            if (!st.m_41619_() && ItemStack.m_150942_(st, template)) total += st.m_41613_();
        }
        for (ItemStack st : player.m_150109_().f_35976_) {
            if (!st.m_41619_() && ItemStack.m_150942_(st, template)) total += st.m_41613_();
        }
        return total;
    }

    /**
     * Takes from f_35974_ first and moves on to f_35976_ only for whatever is still needed.
     */
    private static void takeMatchingFromInventory(ServerPlayer player, ItemStack template, int qty) {
        int need = takeFromList(player.m_150109_().f_35974_, template, qty);
        if (need > 0) takeFromList(player.m_150109_().f_35976_, template, need);
    }

    /**
     * Walks the list in index order, taking from each matching stack until need reaches zero, and
     * returns what is still needed. Example: need 20 with matching stacks of 16 and 8 takes 16,
     * then 4, which leaves 4 in the second stack and returns 0.
     */
    private static int takeFromList(java.util.List<ItemStack> stacks, ItemStack template, int need) {
        for (int i = 0; i < stacks.size() && need > 0; i++) {
            ItemStack st = stacks.get(i);
            if (!st.m_41619_() && ItemStack.m_150942_(st, template)) {
                // take never exceeds the stack's count or the amount still needed.
                int take = Math.min(need, st.m_41613_());
                st.m_41774_(take);
                need -= take;
                // A stack brought down to empty is replaced in the list by f_41583_.
                if (st.m_41619_()) stacks.set(i, ItemStack.f_41583_);
            }
        }
        return need;
    }

    /**
     * This two-argument form uses "/shop au_list" as the pager base.
     */
    private static int listAuctions(CommandSourceStack source, int page) {
        return listAuctions(source, page, "/shop au_list");
    }

    /**
     * Shows active auctions in chat one page at a time. It needs no player, so any source allowed
     * by the command's requirement can run it. Page numbers shown to the user start at 1, while
     * the data calls take a 0-based index.
     */
    private static int listAuctions(CommandSourceStack source, int page, String baseCommand) {
        AuctionHouseSavedData ah = AuctionHouseSavedData.get(source.m_81377_());
        ah.processExpirations(source.m_81377_());

        // Page 1 becomes index 0 and page 3 becomes index 2. The max keeps the index at 0 or
        // above, even though the argument already requires at least 1.
        int pageIndex = Math.max(0, page - 1);
        var list = ah.getActiveListingsPageFilteredSorted("", C2SRequestAuctionPage.SortMode.NONE, pageIndex, LISTINGS_PER_PAGE);
        // hasMore uses the same filter, sort, index and page size as the page fetch, so the Next
        // link agrees with what was shown.
        boolean hasMore = ah.hasMoreAfterPageFilteredSorted("", C2SRequestAuctionPage.SortMode.NONE, pageIndex, LISTINGS_PER_PAGE);

        // An empty first page is reported as no listings. An empty later page still gets a pager,
        // with Next greyed out, so the user can step back.
        if (list.isEmpty()) {
            if (pageIndex == 0) {
                source.m_288197_(() -> Component.m_237113_("No active auction listings."), false);
            } else {
                source.m_288197_(() -> Component.m_237113_("No active auction listings on page " + page + "."), false);
                sendPager(source, baseCommand, page, false);
            }
            return 1;
        }

        // The page size in this header is written as a literal "10", separate from
        // LISTINGS_PER_PAGE.
        source.m_288197_(() -> Component.m_237113_("Active Auction Listings - Page " + page + " (10 per page)")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        // Each row shows ID, quantity, item name and price, followed by a [Buy] link that only
        // fills in the au_buy command, so the player still has to send it.
        for (var l : list) {
            String itemName = l.stack.m_41786_().getString();
            MutableComponent line = Component.m_237113_("#" + l.id + " ").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_("| x" + l.qty + " " + itemName).m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(" | " + CurrencyHelper.format(l.price)).m_130940_(ChatFormatting.GREEN))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(suggestCommand("[Buy]", "/shop au_buy " + l.id, "Fill buy command for listing #" + l.id, ChatFormatting.AQUA));
            // line is effectively final inside the loop, which the lambda requires.
            source.m_288197_(() -> line, false);
        }

        sendPager(source, baseCommand, page, hasMore);
        return 1;
    }

    /**
     * The blacklist is checked against the listing's stack before buying, so an item blacklisted
     * after it was listed cannot be bought. A missing ID skips that check and goes to tryPurchase,
     * whose false result produces one message covering every failure reason.
     */
    private static int buyAuction(CommandSourceStack source, long id) {
        if (!(source.m_81373_() instanceof ServerPlayer buyer)) return 0;

        AuctionHouseSavedData ah = AuctionHouseSavedData.get(source.m_81377_());
        // Runs before the lookup, so both the lookup and the purchase see listings after
        // expiration handling.
        ah.processExpirations(source.m_81377_());

        AuctionHouseSavedData.Listing listing = ah.getListing(id);
        if (listing != null && ShopBlacklistSavedData.get(source.m_81377_()).isBlacklisted(listing.stack)) {
            source.m_81352_(Component.m_237113_("That item is blacklisted and can no longer be bought."));
            return 0;
        }

        boolean ok = ah.tryPurchase(source.m_81377_(), buyer, id);
        if (!ok) {
            source.m_81352_(Component.m_237113_("Could not buy auction (missing/expired/already sold or insufficient funds)."));
            return 0;
        }

        // Syncs the buyer's balance as stored after the purchase.
        ModNetworking.sendToPlayer(buyer, new S2CBalanceSync(BalanceSavedData.get(source.m_81377_()).get(buyer.m_20148_())));
        source.m_288197_(() -> Component.m_237113_("Purchased auction ID " + id + "."), false);
        return 1;
    }

    /**
     * This two-argument form uses "/shop my_listings" as the pager base.
     */
    private static int myListings(CommandSourceStack source, int page) {
        return myListings(source, page, "/shop my_listings");
    }

    /**
     * Pages the same way as listAuctions but is limited to the calling player's listings, which is
     * why a player source is required. Each row carries a [Cancel] link that fills in au_cancel.
     */
    private static int myListings(CommandSourceStack source, int page, String baseCommand) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        AuctionHouseSavedData ah = AuctionHouseSavedData.get(source.m_81377_());
        ah.processExpirations(source.m_81377_());

        int pageIndex = Math.max(0, page - 1);
        var list = ah.getMyActiveListingsPageFiltered(player.m_20148_(), "", pageIndex, LISTINGS_PER_PAGE);
        boolean hasMore = ah.hasMoreMyAfterPageFiltered(player.m_20148_(), "", pageIndex, LISTINGS_PER_PAGE);

        if (list.isEmpty()) {
            if (pageIndex == 0) {
                source.m_288197_(() -> Component.m_237113_("You have no active listings."), false);
            } else {
                source.m_288197_(() -> Component.m_237113_("You have no active listings on page " + page + "."), false);
                sendPager(source, baseCommand, page, false);
            }
            return 1;
        }

        source.m_288197_(() -> Component.m_237113_("Your Active Listings - Page " + page + " (10 per page)")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        for (var l : list) {
            String itemName = l.stack.m_41786_().getString();
            MutableComponent line = Component.m_237113_("#" + l.id + " ").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_("| x" + l.qty + " " + itemName).m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(" | " + CurrencyHelper.format(l.price)).m_130940_(ChatFormatting.GREEN))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(suggestCommand("[Cancel]", "/shop au_cancel " + l.id, "Fill cancel command for listing #" + l.id, ChatFormatting.RED));
            source.m_288197_(() -> line, false);
        }

        sendPager(source, baseCommand, page, hasMore);
        return 1;
    }

    /**
     * tryCancel receives the player's ID so it can refuse listings owned by someone else, as the
     * failure text says. On success, the reply points the player to /mail claim for the returned
     * items.
     */
    private static int cancelAuction(CommandSourceStack source, long id) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        AuctionHouseSavedData ah = AuctionHouseSavedData.get(source.m_81377_());
        ah.processExpirations(source.m_81377_());

        boolean ok = ah.tryCancel(source.m_81377_(), player.m_20148_(), id);
        if (!ok) {
            source.m_81352_(Component.m_237113_("Could not cancel (not found, not yours, or already sold/expired)."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Cancelled listing ID " + id + ". Item sent to /mail claim."), false);
        return 1;
    }

    /**
     * Clamps to 1..129600 minutes: 0 becomes 1, and 200000 becomes 129600.
     */
    private static int clampMinutes(int minutes) {
        return Math.max(1, Math.min(MAX_MINUTES, minutes));
    }

    /**
     * Builds a single line with Prev and Next links that run baseCommand with the neighbouring
     * page number. Example: baseCommand "/listings" on page 2 with hasMore true gives a Prev that
     * runs "/listings 1" and a Next that runs "/listings 3". On page 1, Prev is plain grey text.
     */
    private static void sendPager(CommandSourceStack source, String baseCommand, int page, boolean hasMore) {
        MutableComponent nav = Component.m_237113_("");

        if (page > 1) {
            nav.m_7220_(clickableCommand("[< Prev]", baseCommand + " " + (page - 1), "Show previous page", ChatFormatting.AQUA));
        } else {
            nav.m_7220_(Component.m_237113_("[< Prev]").m_130940_(ChatFormatting.DARK_GRAY));
        }

        nav.m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY));

        if (hasMore) {
            nav.m_7220_(clickableCommand("[Next >]", baseCommand + " " + (page + 1), "Show next page", ChatFormatting.AQUA));
        } else {
            nav.m_7220_(Component.m_237113_("[Next >]").m_130940_(ChatFormatting.DARK_GRAY));
        }

        source.m_288197_(() -> nav, false);
    }

    /**
     * RUN_COMMAND runs the command as soon as it is clicked, which suits moving between pages.
     */
    private static MutableComponent clickableCommand(String label, String command, String hover, ChatFormatting color) {
        return Component.m_237113_(label).m_130938_(style -> style.m_131140_(color)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }

    /**
     * SUGGEST_COMMAND only puts the command into the chat input, so buying or cancelling still
     * needs the player to send it.
     */
    private static MutableComponent suggestCommand(String label, String command, String hover, ChatFormatting color) {
        return Component.m_237113_(label).m_130938_(style -> style.m_131140_(color)
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }

    /**
     * Converts a duration and unit to minutes, then clamps the result. Example: 2 hours gives 120,
     * while 100 days gives 144000, which is clamped to 129600. An unknown unit is treated as
     * minutes.
     */
    private static int toMinutes(int value, String unit) {
        // Values below 1 become 1, although the argument already enforces a minimum of 1.
        long base = Math.max(1, value);
        long minutes = switch (unit) {
            case "minutes" -> base;
            case "hours" -> base * 60L;
            case "days" -> base * 24L * 60L;
            default -> base;
        };
        // Capped at Integer.MAX_VALUE before the int cast so the cast cannot wrap; clampMinutes
        // then lowers it to at most 129600.
        if (minutes > Integer.MAX_VALUE) minutes = Integer.MAX_VALUE;
        return clampMinutes((int) minutes);
    }
}
