/*
 * Registers two player market commands. /order takes an item, an amount and a total price, charges
 * that price up front from either an authorized funding group or the player's own balance, and
 * records a MarketOrdersSavedData order that expires after the configured order duration. /bid
 * takes its quantity from the stack in the main hand, removes it, and records a
 * MarketBidsSavedData listing with a starting price. The expiry comes either from config or from
 * an optional duration converted to minutes and clamped to seven days. Both commands reject items
 * listed in ShopBlacklistSavedData, and each is gated by its own CommandAccess predicate.
 */
package com.jalvedex.econmc.command;

import com.jalvedex.econmc.config.EconMCCommonConfig;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CBalanceSync;
import com.jalvedex.econmc.util.CurrencyHelper;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class MarketCommand {

    @Mod.EventBusSubscriber(modid = "econmc")
    public static class Registration {
        private static final int MAX_BID_DAYS = 7;
        /**
         * This works out to 7 * 24 * 60 = 10080, the upper bound clampBidMinutes applies to every
         * explicit bid duration.
         */
        private static final int MAX_BID_MINUTES = MAX_BID_DAYS * 24 * 60;

        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            // /order <item> <amount> <price>
            // Price is the total for the order; expiry always uses the configured default
            event.getDispatcher().register(
                    Commands.m_82127_("order")
                            .requires(CommandAccess::canUseOrder)
                            .then(Commands.m_82129_("item", ItemArgument.m_235279_(event.getBuildContext()))
                                    .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                            .then(Commands.m_82129_("price", LongArgumentType.longArg(1))
                                                    .executes(ctx -> {
                                                        var sender = ctx.getSource().m_81373_();
                                                        // Console and command-block sources pass canUseOrder
                                                        // but stop here with 0, because the order and the
                                                        // payment are tied to a player UUID.
                                                        if (!(sender instanceof ServerPlayer player)) return 0;
                                                        ItemInput itemInput = ItemArgument.m_120963_(ctx, "item");
                                                        // A single template stack is built from the parsed
                                                        // item, and the order quantity travels separately to
                                                        // createOrder as amount.
                                                        ItemStack template = itemInput.m_120980_(1, false);
                                                        // The template is rejected when m_41619_ is true or
                                                        // its item equals Items.f_41852_. The blacklist is
                                                        // consulted only after this check passes, and both
                                                        // checks run before any money is taken.
                                                        if (template.m_41619_() || template.m_41720_() == net.minecraft.world.item.Items.f_41852_) {
                                                            ctx.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("Invalid item."));
                                                            return 0;
                                                        } else {
                                                            ShopBlacklistSavedData shopBlacklist = ShopBlacklistSavedData.get(ctx.getSource().m_81377_());
                                                            if (shopBlacklist.isBlacklisted(template)) {
                                                                ctx.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("That item is blacklisted from orders."));
                                                                return 0;
                                                            }
                                                        }
                                                        // The argument types already enforce amount >= 1 and
                                                        // price >= 1, so zero or negative values never reach
                                                        // the payment step.
                                                        int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                        long price = LongArgumentType.getLong(ctx, "price");
                                                        BalanceSavedData bal = BalanceSavedData.get(ctx.getSource().m_81377_());
                                                        GroupBalanceSavedData groups = GroupBalanceSavedData.get(ctx.getSource().m_81377_());
                                                        // A non-null funding group id routes payment through
                                                        // trySpendGroupFunds; otherwise trySubtract charges
                                                        // the player's own balance. The same id, null or
                                                        // not, is passed on to createOrder.
                                                        UUID payerGroupId = groups.getAuthorizedFundingGroupId(player.m_20148_());
                                                        boolean paid = (payerGroupId != null)
                                                                ? groups.trySpendGroupFunds(player.m_20148_(), price, true)
                                                                : bal.trySubtract(player.m_20148_(), price);
                                                        // Payment happens before the order is created, so a
                                                        // failed payment leaves nothing behind and returns
                                                        // 0.
                                                        if (!paid) {
                                                            ctx.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("Not enough money."));
                                                            return 0;
                                                        }
                                                        var server = ctx.getSource().m_81377_();
                                                        // Expiry is computed in ticks from m_46467_ on the
                                                        // player's level, plus orderDurationTicks() from
                                                        // config.
                                                        long now = player.m_284548_().m_46467_();
                                                        MarketOrdersSavedData.Order order = MarketOrdersSavedData.get(server)
                                                                .createOrder(player.m_20148_(), payerGroupId, template, amount, price, now + EconMCCommonConfig.orderDurationTicks());
                                                        // The synced value is always the personal balance
                                                        // from BalanceSavedData, whichever source paid.
                                                        ModNetworking.sendToPlayer(player, new S2CBalanceSync(bal.get(player.m_20148_())));
                                                        // The price is reported as a total, not per item.
                                                        // For example, amount 64 with price 640 reports the
                                                        // formatted 640 as the total.
                                                        ctx.getSource().m_288197_(() -> Component.m_237113_("Created order #" + order.id + " for x" + amount + " " + template.m_41786_().getString() + " at " + CurrencyHelper.format(price) + " total."), false);
                                                        return 1;
                                                    })
                                            )
                                    )
                            )
            );

            // /bid <amount> <startingPrice> [<duration> <minutes|hours|days>]
            // Examples:
            // - /bid 16 100
            // - /bid 16 100 1 minutes
            event.getDispatcher().register(
                    Commands.m_82127_("bid")
                            .requires(CommandAccess::canUseBid)
                            .executes(ctx -> {
                                // Bare /bid prints the usage line and returns 1 rather than
                                // failing.
                                ctx.getSource().m_288197_(() -> Component.m_237113_("Usage: /bid <amount> <startingPrice> [duration] <minutes|hours|days>"), false);
                                return 1;
                            })
                            .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                    .then(Commands.m_82129_("startingPrice", LongArgumentType.longArg(1))
                                            .executes(ctx -> {
                                                int qty = IntegerArgumentType.getInteger(ctx, "amount");
                                                long price = LongArgumentType.getLong(ctx, "startingPrice");
                                                // -1 means no duration was given; createBidListing
                                                // treats any value <= 0 as a request for the
                                                // configured default.
                                                return createBidListing(ctx.getSource(), qty, price, -1);
                                            })
                                            .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                    .then(Commands.m_82127_("minutes")
                                                            .executes(ctx -> {
                                                                int qty = IntegerArgumentType.getInteger(ctx, "amount");
                                                                long price = LongArgumentType.getLong(ctx, "startingPrice");
                                                                int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                                                // toBidMinutes already returns a value within
                                                                // 1..10080, and createBidListing clamps it again,
                                                                // which leaves it unchanged.
                                                                return createBidListing(ctx.getSource(), qty, price, toBidMinutes(duration, "minutes"));
                                                            }))
                                                    .then(Commands.m_82127_("hours")
                                                            .executes(ctx -> {
                                                                int qty = IntegerArgumentType.getInteger(ctx, "amount");
                                                                long price = LongArgumentType.getLong(ctx, "startingPrice");
                                                                int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                                                return createBidListing(ctx.getSource(), qty, price, toBidMinutes(duration, "hours"));
                                                            }))
                                                    .then(Commands.m_82127_("days")
                                                            .executes(ctx -> {
                                                                int qty = IntegerArgumentType.getInteger(ctx, "amount");
                                                                long price = LongArgumentType.getLong(ctx, "startingPrice");
                                                                int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                                                return createBidListing(ctx.getSource(), qty, price, toBidMinutes(duration, "days"));
                                                            }))
                                            )
                                    )
                            )
            );
        }

        /**
         * Validates the held stack, removes qty from it, then records the listing. Returns 0 when
         * the source is not a player or a check fails, and 1 once the listing exists.
         */
        private static int createBidListing(CommandSourceStack source, int qty, long price, int durationMinutes) {
            var sender = source.m_81373_();
            if (!(sender instanceof ServerPlayer player)) return 0;

            // All of the following checks, and the removal, act on this same main-hand stack
            // object.
            ItemStack hand = player.m_21205_();
            if (hand.m_41619_()) {
                source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Hold the item in your main hand."));
                return 0;
            }
            if (ShopBlacklistSavedData.get(source.m_81377_()).isBlacklisted(hand)) {
                source.m_81352_(net.minecraft.network.chat.Component.m_237113_("That item is blacklisted from bid listings."));
                return 0;
            }
            // Only the held stack counts. Holding 10 while more of the same item sits elsewhere in
            // the inventory still fails for qty 16.
            if (hand.m_41613_() < qty) {
                source.m_81352_(net.minecraft.network.chat.Component.m_237113_("You only have " + hand.m_41613_() + " in your main hand."));
                return 0;
            }

            // The template is derived from hand with argument 1 before the next line changes the
            // held stack by qty, so it is taken before the hand stack can run out.
            ItemStack template = hand.m_255036_(1);
            hand.m_41774_(qty);

            MarketBidsSavedData bids = MarketBidsSavedData.get(source.m_81377_());
            long now = player.m_284548_().m_46467_();
            long expiresAt;
            String durationText;
            // This branch covers the -1 sent by the two-argument form. Expiry then comes from
            // bidDurationTicks() in config, and the seven-day cap is not applied here.
            if (durationMinutes <= 0) {
                expiresAt = now + EconMCCommonConfig.bidDurationTicks();
                durationText = "default duration";
            } else {
                int clampedMinutes = clampBidMinutes(durationMinutes);
                // Minutes become ticks at 60 seconds times 20 ticks per second; for example, 90
                // minutes gives 90 * 60 * 20 = 108000 ticks. The long literals keep the product in
                // long arithmetic.
                expiresAt = now + clampedMinutes * 60L * 20L;
                // The reply shows the clamped value, so /bid 16 100 8 days reports 10080m.
                durationText = clampedMinutes + "m";
            }

            MarketBidsSavedData.BidListing listing = bids.createListing(player.m_20148_(), template, qty, price, expiresAt);
            source.m_288197_(() -> Component.m_237113_("Created bid listing #" + listing.id + " for x" + qty + " " + template.m_41786_().getString() + " starting at " + CurrencyHelper.format(price) + " for " + durationText + " (max " + MAX_BID_DAYS + "d)."), false);
            return 1;
        }

        private static int clampBidMinutes(int minutes) {
            // Bounds minutes to 1..MAX_BID_MINUTES; for example, 20000 becomes 10080 and 0 becomes
            // 1.
            return Math.max(1, Math.min(MAX_BID_MINUTES, minutes));
        }

        private static int toBidMinutes(int value, String unit) {
            // The value is raised to at least 1 and widened to long, so the hours and days
            // multiplications cannot overflow int. For example, 3 hours gives 180 minutes and 2
            // days gives 2880.
            long v = Math.max(1, value);
            long minutes = switch (unit) {
                case "minutes" -> v;
                case "hours" -> v * 60L;
                case "days" -> v * 24L * 60L;
                // The three call sites pass only "minutes", "hours" or "days", so this branch is
                // reached only by another unit string, which is then treated as minutes.
                default -> v;
            };
            // Capping at Integer.MAX_VALUE before the int cast keeps the cast from wrapping. A
            // large day count such as Integer.MAX_VALUE days therefore ends up as 10080 after
            // clampBidMinutes.
            if (minutes > Integer.MAX_VALUE) {
                minutes = Integer.MAX_VALUE;
            }
            return clampBidMinutes((int) minutes);
        }
    }
}
