/*
 * Registers the economy chat commands when the server builds its command tree and implements a
 * handler for each one. Every handler looks up two server-wide stores on each call:
 * BalanceSavedData for personal balances and GroupBalanceSavedData for groups, members, invites
 * and deposit and spending totals. Commands that change a personal balance then send an
 * S2CBalanceSync with the new value to each affected client. The group subcommands pass the work
 * to GroupBalanceSavedData and show its success flag and message to the player. The read-only
 * views build coloured chat lines, using resolveName for player names, and /baltop ranks players
 * and groups together through TopEntry.
 */
package com.jalvedex.econmc.command;

import com.jalvedex.econmc.api.EconMCMenuApi;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.item.VoucherItem;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CBalanceSync;
import com.jalvedex.econmc.util.CurrencyHelper;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The subscription lets the static onRegisterCommands run during command registration. The class
 * keeps no fields, so every handler reads the stores fresh from the server it is given and carries
 * nothing over between calls.
 */
@Mod.EventBusSubscriber(modid = "econmc")
public class MoneyCommand {

    /**
     * Builds five separate root commands. Typing /bal group alone opens the GUI, and every word
     * after it picks a child node. The amount arguments set a minimum of 1, except /eco set, which
     * allows 0, so handlers never see zero or negative amounts except where a balance is being
     * set.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // /bal and /bal group info|check|expenses|create|invite|accept|deny|promote|demote|kick|deposit|withdraw|leave|dismantle
        event.getDispatcher().register(
                Commands.m_82127_("bal")
                        .requires(CommandAccess::canUseBalance)
                        .executes(ctx -> showBalance(ctx.getSource()))
                        .then(Commands.m_82127_("group")
                                // /bal group opens the group GUI. Subcommands below still work.
                                .executes(ctx -> openGroupGui(ctx.getSource()))
                                .then(Commands.m_82127_("info")
                                        .executes(ctx -> showGroupInfo(ctx.getSource())))
                                .then(Commands.m_82127_("check")
                                        .executes(ctx -> showGroupCheck(ctx.getSource())))
                                .then(Commands.m_82127_("expenses")
                                        .executes(ctx -> showGroupExpenses(ctx.getSource())))
                                .then(Commands.m_82127_("create")
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .executes(ctx -> createGroup(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                                .then(Commands.m_82127_("invite")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> invitePlayer(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                                )
                                .then(Commands.m_82127_("accept")
                                        .executes(ctx -> acceptInvite(ctx.getSource())))
                                .then(Commands.m_82127_("deny")
                                        .executes(ctx -> denyInvite(ctx.getSource())))
                                .then(Commands.m_82127_("promote")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> promotePlayer(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                                )
                                .then(Commands.m_82127_("demote")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> demotePlayer(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                                )
                                .then(Commands.m_82127_("kick")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> kickPlayer(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"))))
                                )
                                .then(Commands.m_82127_("deposit")
                                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> depositToGroup(ctx.getSource(), LongArgumentType.getLong(ctx, "amount"))))
                                )
                                .then(Commands.m_82127_("withdraw")
                                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> withdrawFromGroup(ctx.getSource(), LongArgumentType.getLong(ctx, "amount"))))
                                )
                                .then(Commands.m_82127_("leave")
                                        .executes(ctx -> leaveGroup(ctx.getSource())))
                                .then(Commands.m_82127_("dismantle")
                                        .executes(ctx -> dismantleGroup(ctx.getSource())))
                        )
        );

        // /baltop takes no arguments and uses its own CommandAccess predicate, so it can be
        // allowed or denied apart from /bal.
        event.getDispatcher().register(
                Commands.m_82127_("baltop")
                        .requires(CommandAccess::canUseBalTop)
                        .executes(ctx -> showBalTop(ctx.getSource()))
        );

        // The executes sits only on the amount node, so /pay with just a target doesn't run. Both
        // the target and a positive amount must be given.
        event.getDispatcher().register(
                Commands.m_82127_("pay")
                        .requires(CommandAccess::canUsePay)
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> pay(
                                                ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "target"),
                                                LongArgumentType.getLong(ctx, "amount")
                                        ))
                                )
                        )
        );

        // Unlike /bal, /baltop and /pay, this root is gated by a requirement call with the value 2
        // rather than by a CommandAccess predicate.
        event.getDispatcher().register(
                Commands.m_82127_("payall")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> payAll(
                                        ctx.getSource(),
                                        LongArgumentType.getLong(ctx, "amount")
                                ))
                        )
        );

        // Each /eco subcommand is a child of this root, so all of them inherit its level-2
        // requirement and none checks access again.
        event.getDispatcher().register(
                Commands.m_82127_("eco")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            // Reset writes zero and sends that same literal zero
                                            // to the target's client, because the new value is
                                            // already known without reading it back.
                                            BalanceSavedData.get(ctx.getSource().m_81377_()).set(target.m_20148_(), 0);
                                            ModNetworking.sendToPlayer(target, new S2CBalanceSync(0));
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Reset " + target.m_7755_().getString() + " balance."), true);
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(0))
                                                .executes(ctx -> {
                                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                                    // Overwrites the stored balance instead of adding to
                                                    // it. Zero is accepted here because this amount
                                                    // argument's minimum is 0.
                                                    BalanceSavedData.get(ctx.getSource().m_81377_()).set(target.m_20148_(), amount);
                                                    ModNetworking.sendToPlayer(target, new S2CBalanceSync(amount));
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Set balance for " + target.m_7755_().getString() + " to " + CurrencyHelper.format(amount)), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.m_82127_("give")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> {
                                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                                    BalanceSavedData data = BalanceSavedData.get(ctx.getSource().m_81377_());
                                                    // add builds on the existing balance, so the sync
                                                    // below reads the stored total back instead of
                                                    // sending the amount. Example: a balance of 40 given
                                                    // 25 sends 65 to the client.
                                                    data.add(target.m_20148_(), amount);
                                                    ModNetworking.sendToPlayer(target, new S2CBalanceSync(data.get(target.m_20148_())));
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + CurrencyHelper.format(amount) + " to " + target.m_7755_().getString()), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.m_82127_("take")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                                .executes(ctx -> {
                                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                                    BalanceSavedData data = BalanceSavedData.get(ctx.getSource().m_81377_());
                                                    long cur = data.get(target.m_20148_());
                                                    // Clamps at zero so that taking more than the player
                                                    // holds empties the balance instead of making it
                                                    // negative. Example: 30 minus 50 gives max(0, -20) =
                                                    // 0, while 100 minus 30 gives 70.
                                                    long newBal = Math.max(0, cur - amount);
                                                    data.set(target.m_20148_(), newBal);
                                                    ModNetworking.sendToPlayer(target, new S2CBalanceSync(newBal));
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Took " + CurrencyHelper.format(amount) + " from " + target.m_7755_().getString() + " (now " + CurrencyHelper.format(newBal) + ")"), true);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(Commands.m_82127_("voucher")
                                .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> {
                                            // The voucher goes to the player running the command,
                                            // since this subcommand has no player argument, and
                                            // its value comes only from the amount argument.
                                            ServerPlayer admin = ctx.getSource().m_81375_();
                                            long amount = LongArgumentType.getLong(ctx, "amount");
                                            ItemStack voucher = VoucherItem.create(amount);
                                            // When adding the voucher to the inventory returns
                                            // false, the same stack is passed to the fallback call
                                            // on the next line.
                                            boolean added = admin.m_150109_().m_36054_(voucher);
                                            if (!added) admin.m_36176_(voucher, false);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Given voucher worth " + CurrencyHelper.format(amount)), true);
                                            return 1;
                                        })
                                )
                        )
        );
    }

    // ---- pay ----

    private static int pay(CommandSourceStack source, ServerPlayer target, long amount) {
        // Only a player can pay, because the sender's UUID is needed for the balance lookup. Any
        // other source gets 0 and no message.
        if (!(source.m_81373_() instanceof ServerPlayer sender)) return 0;

        // The check compares UUIDs, so paying yourself is refused before any balance is touched.
        if (sender.m_20148_().equals(target.m_20148_())) {
            source.m_81352_(Component.m_237113_("You cannot pay yourself."));
            return 0;
        }

        BalanceSavedData data = BalanceSavedData.get(source.m_81377_());
        // trySubtract both checks and deducts, and the target is credited only after it succeeds.
        // A refusal therefore leaves both balances unchanged. Example: a sender holding 20 who
        // tries to pay 50 is refused, and neither balance moves.
        if (!data.trySubtract(sender.m_20148_(), amount)) {
            source.m_81352_(Component.m_237113_("Not enough money."));
            return 0;
        }

        data.add(target.m_20148_(), amount);
        // Both clients get the values read back from the store after the transfer, so each display
        // shows the stored total, not the amount moved.
        ModNetworking.sendToPlayer(sender, new S2CBalanceSync(data.get(sender.m_20148_())));
        ModNetworking.sendToPlayer(target, new S2CBalanceSync(data.get(target.m_20148_())));

        source.m_288197_(() -> Component.m_237113_("Paid " + CurrencyHelper.format(amount) + " to " + target.m_7755_().getString() + "."), false);
        // The target hears about the payment directly in green, while the sender's confirmation
        // goes through the command source.
        target.m_213846_(
                Component.m_237113_(sender.m_7755_().getString() + " paid you " + CurrencyHelper.format(amount) + ".")
                        .m_130940_(ChatFormatting.GREEN)
        );
        return 1;
    }

    // ---- payall ----

    private static int payAll(CommandSourceStack source, long amount) {
        // Only players online right now are credited. Offline players with saved balances are not
        // included.
        MinecraftServer server = source.m_81377_();
        List<ServerPlayer> players = server.m_6846_().m_11314_();

        // An empty server returns 0 and reports it as an error, so no message claims that anyone
        // was paid.
        if (players.isEmpty()) {
            source.m_81352_(Component.m_237113_("No online players."));
            return 0;
        }

        BalanceSavedData data = BalanceSavedData.get(server);
        // Each online player is credited the full amount, not a share of it. Example: three
        // players online and an amount of 100 adds 300 in total. Each client then gets its own
        // stored total.
        for (ServerPlayer p : players) {
            data.add(p.m_20148_(), amount);
            ModNetworking.sendToPlayer(p, new S2CBalanceSync(data.get(p.m_20148_())));
        }

        source.m_288197_(() -> Component.m_237113_("Paid all online players " + CurrencyHelper.format(amount) + "."), true);
        return 1;
    }

    // ---- /bal ----

    private static int showBalance(CommandSourceStack source) {
        // Only a player has a personal balance to show. Other sources get 0 and no message.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        long bal = BalanceSavedData.get(source.m_81377_()).get(player.m_20148_());
        source.m_288197_(() -> Component.m_237113_("Balance: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(CurrencyHelper.format(bal)).m_130940_(ChatFormatting.GOLD)), false);

        // The group summary line is added only when the store finds a group for this player.
        // Players without a group see just their balance.
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(source.m_81377_());
        GroupBalanceSavedData.GroupRecord group = groups.getGroupByPlayer(player.m_20148_());
        if (group != null) {
            GroupBalanceSavedData.Rank rank = group.getRank(player.m_20148_());
            source.m_288197_(() -> Component.m_237113_("Group: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(group.name).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(rank.display()).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(CurrencyHelper.format(group.balance)).m_130940_(ChatFormatting.GREEN))
                    .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(group.memberCount() + " members").m_130940_(ChatFormatting.LIGHT_PURPLE)),
                    false);
        }

        return 1;
    }

    // ---- /bal group info (full group overview) ----

    private static int showGroupInfo(CommandSourceStack source) {
        // Gets the caller's group first and stops with an error when there is none, so every later
        // line can rely on group being non-null.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        MinecraftServer server = source.m_81377_();
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
        BalanceSavedData balances = BalanceSavedData.get(server);
        GroupBalanceSavedData.GroupRecord group = groups.getGroupByPlayer(player.m_20148_());

        if (group == null) {
            source.m_81352_(Component.m_237113_("You are not in a group."));
            return 0;
        }

        GroupBalanceSavedData.Rank myRank = group.getRank(player.m_20148_());
        // Only leaders and officers see other members' personal balances below. Plain members see
        // names and ranks only.
        boolean canSeeMemberBalances = myRank == GroupBalanceSavedData.Rank.LEADER
                || myRank == GroupBalanceSavedData.Rank.OFFICER;

        source.m_288197_(() -> Component.m_237113_("⟐ Group Info ⟐")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        source.m_288197_(() -> Component.m_237113_("Name: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(group.name).m_130940_(ChatFormatting.AQUA)), false);

        source.m_288197_(() -> Component.m_237113_("Group Balance: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(CurrencyHelper.format(group.balance)).m_130940_(ChatFormatting.GREEN)), false);

        source.m_288197_(() -> Component.m_237113_("Your Rank: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(myRank.display()).m_130940_(ChatFormatting.YELLOW)), false);

        source.m_288197_(() -> Component.m_237113_("Members (" + group.memberCount() + "):")
                .m_130940_(ChatFormatting.GRAY), false);

        // Members are listed in the iteration order of the group's members map, and each one
        // becomes a separate chat message.
        for (var e : group.members.entrySet()) {
            UUID memberId = e.getKey();
            GroupBalanceSavedData.Rank rank = e.getValue();
            String name = resolveName(server, memberId);

            // The switch has no default arm, so it must cover every rank. Adding a new Rank
            // constant stops this switch from compiling until that rank is given a colour.
            ChatFormatting color = switch (rank) {
                case LEADER -> ChatFormatting.GOLD;
                case OFFICER -> ChatFormatting.AQUA;
                case MEMBER -> ChatFormatting.WHITE;
            };

            MutableComponent line = Component.m_237113_("- ").m_130940_(ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(name).m_130940_(color))
                    .m_7220_(Component.m_237113_(" (" + rank.display() + ")").m_130940_(ChatFormatting.GRAY));

            // The personal balance comes from BalanceSavedData, not from the group record, so it
            // shows the member's own money and not their deposits.
            if (canSeeMemberBalances) {
                long personalBalance = balances.get(memberId);
                line.m_7220_(Component.m_237113_("  —  ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237113_(CurrencyHelper.format(personalBalance)).m_130940_(ChatFormatting.GREEN));
            }

            // line is not reassigned after it is created, so the lambda can capture it directly.
            source.m_288197_(() -> line, false);
        }

        // Pending invite (if we have one)
        GroupBalanceSavedData.PendingInvite invite = groups.getInvite(player.m_20148_());
        // The invite is looked up by player, even though the caller is already in a group. If no
        // existing group has the invite's group id, the lookup returns null and the invite line is
        // left out without any message.
        if (invite != null) {
            GroupBalanceSavedData.GroupRecord invitedGroup = findGroupByInvite(groups, invite);
            if (invitedGroup != null) {
                source.m_288197_(() -> Component.m_237113_("Pending Invite: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(invitedGroup.name).m_130940_(ChatFormatting.LIGHT_PURPLE)), false);
            }
        }

        return 1;
    }

    // ---- /bal group check ----
    // Officers/leaders: see all members + total deposited by each.
    // Members: see only their own total deposited.
    private static int showGroupCheck(CommandSourceStack source) {
        // Same access pattern as the info view. A caller without a group gets an error and 0
        // before any header is sent.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        MinecraftServer server = source.m_81377_();
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
        GroupBalanceSavedData.GroupRecord group = groups.getGroupByPlayer(player.m_20148_());

        if (group == null) {
            source.m_81352_(Component.m_237113_("You are not in a group."));
            return 0;
        }

        GroupBalanceSavedData.Rank myRank = group.getRank(player.m_20148_());
        boolean canSeeAll = myRank == GroupBalanceSavedData.Rank.LEADER
                || myRank == GroupBalanceSavedData.Rank.OFFICER;

        source.m_288197_(() -> Component.m_237113_("⟐ Group Deposits ⟐")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        source.m_288197_(() -> Component.m_237113_("Group: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(group.name).m_130940_(ChatFormatting.AQUA)), false);

        // Leaders and officers get one line per member with that member's deposit total. Anyone
        // else falls through to a single line with their own total.
        if (canSeeAll) {
            for (var e : group.members.entrySet()) {
                UUID memberId = e.getKey();
                String name = resolveName(server, memberId);
                long deposited = group.getTotalDeposited(memberId);

                MutableComponent line = Component.m_237113_("- ").m_130940_(ChatFormatting.DARK_GRAY)
                        .m_7220_(Component.m_237113_(name).m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_("  —  ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237113_(CurrencyHelper.format(deposited)).m_130940_(ChatFormatting.GREEN));

                source.m_288197_(() -> line, false);
            }
        } else {
            // getTotalDeposited is keyed by the caller's UUID, so a member sees only their own
            // total, never the others'.
            long deposited = group.getTotalDeposited(player.m_20148_());
            source.m_288197_(() -> Component.m_237113_("Your total deposited: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(CurrencyHelper.format(deposited)).m_130940_(ChatFormatting.GREEN)), false);
        }

        return 1;
    }

    // ---- /bal group expenses ----
    // Officers/leaders: see all members + total spent by each.
    // Members: see only their own total spent.
    private static int showGroupExpenses(CommandSourceStack source) {
        // Mirrors the deposit check, but reads getTotalSpent per member and shows the amounts in
        // red.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        MinecraftServer server = source.m_81377_();
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
        GroupBalanceSavedData.GroupRecord group = groups.getGroupByPlayer(player.m_20148_());

        if (group == null) {
            source.m_81352_(Component.m_237113_("You are not in a group."));
            return 0;
        }

        GroupBalanceSavedData.Rank myRank = group.getRank(player.m_20148_());
        boolean canSeeAll = myRank == GroupBalanceSavedData.Rank.LEADER
                || myRank == GroupBalanceSavedData.Rank.OFFICER;

        source.m_288197_(() -> Component.m_237113_("⟐ Group Expenses ⟐")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        source.m_288197_(() -> Component.m_237113_("Group: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(group.name).m_130940_(ChatFormatting.AQUA)), false);

        if (canSeeAll) {
            for (var e : group.members.entrySet()) {
                UUID memberId = e.getKey();
                String name = resolveName(server, memberId);
                long spent = group.getTotalSpent(memberId);

                MutableComponent line = Component.m_237113_("- ").m_130940_(ChatFormatting.DARK_GRAY)
                        .m_7220_(Component.m_237113_(name).m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_("  —  ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237113_(CurrencyHelper.format(spent)).m_130940_(ChatFormatting.RED));

                source.m_288197_(() -> line, false);
            }
        } else {
            // A plain member sees only their own spending total, looked up by their own UUID.
            long spent = group.getTotalSpent(player.m_20148_());
            source.m_288197_(() -> Component.m_237113_("Your total spent from group funds: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(CurrencyHelper.format(spent)).m_130940_(ChatFormatting.RED)), false);
        }

        return 1;
    }

    // ---- /bal group create / invite / accept / deny ----

    private static int createGroup(CommandSourceStack source, String name) {
        // Name rules, duplicate checks and membership checks all live in
        // GroupBalanceSavedData.createGroup. This handler only sends its message as success or
        // error and returns 1 or 0 to match.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).createGroup(player, name);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * The server is passed along with both players, so the store has what it needs to carry out
     * the invite. The word "name" argument means a group name can't contain spaces.
     */
    private static int invitePlayer(CommandSourceStack source, ServerPlayer target) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).invitePlayer(source.m_81377_(), player, target);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * Accepting needs no argument, because the store looks up the pending invite by the accepting
     * player.
     */
    private static int acceptInvite(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).acceptInvite(source.m_81377_(), player);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * Unlike accept, deny passes no server, only the player whose pending invite is dropped.
     */
    private static int denyInvite(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).denyInvite(player);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * After a successful promotion the target also gets a fixed green notice, on top of the result
     * message sent to the caller. A failure sends nothing to the target.
     */
    private static int promotePlayer(CommandSourceStack source, ServerPlayer target) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).promote(player, target);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        target.m_213846_(Component.m_237113_("You were promoted to officer.").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * As with promote, the target is told about the demotion only after the store reports success.
     */
    private static int demotePlayer(CommandSourceStack source, ServerPlayer target) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).demote(player, target);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        target.m_213846_(Component.m_237113_("You were demoted to member.").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Rank and membership rules for kicking are checked inside the store. A failure here just
     * relays its message.
     */
    private static int kickPlayer(CommandSourceStack source, ServerPlayer target) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).kick(source.m_81377_(), player, target);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * The amount is at least 1 from the argument. Whether the player can afford it, and the
     * recording of the deposit total, are handled by the store's deposit.
     */
    private static int depositToGroup(CommandSourceStack source, long amount) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).deposit(source.m_81377_(), player, amount);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * Withdrawal rules, such as who may take group funds and how much, are decided by the store's
     * withdraw. The handler only relays the outcome.
     */
    private static int withdrawFromGroup(CommandSourceStack source, long amount) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).withdraw(source.m_81377_(), player, amount);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * Leaving goes through the store with the server, and the result message is shown either way.
     */
    private static int leaveGroup(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).leave(source.m_81377_(), player);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * Dismantling is requested by the calling player, and whether they are allowed to is decided
     * inside the store.
     */
    private static int dismantleGroup(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;

        var result = GroupBalanceSavedData.get(source.m_81377_()).dismantle(source.m_81377_(), player);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    // ---- /baltop — Top 10 by balance, groups included ----

    private static int showBalTop(CommandSourceStack source) {
        // Any command source can run this, including non-players, because it reads only the stores
        // and does not need a caller UUID.
        MinecraftServer server = source.m_81377_();
        BalanceSavedData data = BalanceSavedData.get(server);
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);

        // The candidate set merges stored balances, online players and player data files, so
        // offline players with a balance can still be ranked.
        Set<UUID> allKnownPlayers = collectAllKnownPlayerUUIDs(server, data);

        List<TopEntry> list = new ArrayList<>();

        // Player balances (all known players, including offline)
        for (UUID id : allKnownPlayers) {
            long bal = data.get(id);
            // Only positive balances are ranked. Players and groups at zero are left out, so an
            // all-zero server shows the empty message.
            if (bal > 0) {
                list.add(TopEntry.player(id, bal, resolveName(server, id)));
            }
        }

        // Group entries
        for (GroupBalanceSavedData.GroupRecord group : groups.getAllGroups()) {
            if (group.balance > 0) {
                list.add(TopEntry.group(group.name, group.balance, group.memberCount()));
            }
        }

        // Sorts from highest to lowest. List.sort is stable, so on a tie player entries stay ahead
        // of group entries, and players keep the order of the set.
        list.sort((a, b) -> Long.compare(b.balance, a.balance));

        source.m_288197_(() -> Component.m_237113_("⟐ Richest Players & Groups (Top 10) ⟐")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        // An empty ranking still returns 1, because showing "no balances" counts as a successful
        // run.
        if (list.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No balances recorded yet.")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
            return 1;
        }

        // Shows at most ten rows. With four entries, max is 4 and every entry is shown.
        int max = Math.min(10, list.size());
        for (int i = 0; i < max; i++) {
            TopEntry entry = list.get(i);
            // The first three places get their own colours and every place after that shares one.
            // Example: index 0 prints as "#1" in gold.
            ChatFormatting rankColor = (i == 0) ? ChatFormatting.GOLD
                    : (i == 1) ? ChatFormatting.GRAY
                    : (i == 2) ? ChatFormatting.RED
                    : ChatFormatting.DARK_AQUA;

            MutableComponent line = Component.m_237113_("#" + (i + 1) + " ")
                    .m_130944_(rankColor, ChatFormatting.BOLD);

            // Group rows add a tag and a member count, while player rows show only the name and
            // balance.
            if (entry.group) {
                line = line
                        .m_7220_(Component.m_237113_("[GROUP] ").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                        .m_7220_(Component.m_237113_(entry.displayName).m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_("  —  ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237113_(CurrencyHelper.format(entry.balance)).m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_("  —  ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237113_(entry.memberCount + " members").m_130940_(ChatFormatting.LIGHT_PURPLE));
            } else {
                line = line
                        .m_7220_(Component.m_237113_(entry.displayName).m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_("  —  ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237113_(CurrencyHelper.format(entry.balance)).m_130940_(ChatFormatting.GREEN));
            }

            // line is reassigned in both branches, so it is not effectively final. This copy is
            // what lets the lambda capture it.
            MutableComponent finalLine = line;
            source.m_288197_(() -> finalLine, false);
        }

        return 1;
    }

    // ---- Helpers ----

    private static Set<UUID> collectAllKnownPlayerUUIDs(MinecraftServer server, BalanceSavedData data) {
        // A set is used because the same UUID can come from all three sources. Duplicates
        // collapse, so each player is ranked at most once.
        Set<UUID> result = new HashSet<>();
        // Starts from the UUIDs that already have a stored balance, taken from a snapshot instead
        // of the live map.
        result.addAll(data.getAllBalancesSnapshot().keySet());

        // Online players are added even if they have no stored balance yet.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            result.add(player.m_20148_());
        }

        // Offline players known from their saved player data files (<uuid>.dat)
        Path playerDataDir = server.m_129843_(LevelResource.f_78176_);
        // A missing player data directory is skipped, so the result then holds only stored and
        // online players.
        if (Files.isDirectory(playerDataDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(playerDataDir, "*.dat")) {
                for (Path file : stream) {
                    String filename = file.getFileName().toString();
                    // The "*.dat" pattern guarantees the name ends in ".dat", so cutting four
                    // characters leaves the rest of the name. Example: "<uuid>.dat" becomes
                    // "<uuid>".
                    String raw = filename.substring(0, filename.length() - 4);
                    try {
                        // Names that don't parse as a UUID throw and are skipped by the catch
                        // below, so stray files never reach the ranking.
                        result.add(UUID.fromString(raw));
                    } catch (IllegalArgumentException ignored) {
                        // file name is not a UUID; skip it
                    }
                }
            } catch (IOException ignored) {
                // unreadable directory; keep the players collected so far
            }
        }

        return result;
    }

    /**
     * Tries the online player list first, then the server's profile cache, then a fallback label,
     * so offline players still get a name when the cache knows them.
     */
    private static String resolveName(MinecraftServer server, UUID id) {
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) return online.m_36316_().getName();

        GameProfileCache cache = server.m_129927_();
        // The cache is checked for null before use, and a cached profile without a name falls
        // through to the fallback.
        if (cache != null) {
            Optional<GameProfile> gp = cache.m_11002_(id);
            if (gp.isPresent() && gp.get().getName() != null) {
                return gp.get().getName();
            }
        }

        String s = id.toString();
        // The standard UUID text starts with eight hex digits before the first hyphen, so the
        // label uses that first group. Example: "123e4567-e89b-12d3-a456-426614174000" gives
        // "Unknown (123e4567)".
        return "Unknown (" + s.substring(0, 8) + ")";
    }

    private static GroupBalanceSavedData.GroupRecord findGroupByInvite(
            GroupBalanceSavedData groups,
            GroupBalanceSavedData.PendingInvite invite
    ) {
        // A null invite returns null straight away, before any group is scanned.
        if (invite == null) return null;
        // Scans the groups one by one and compares ids. The first match wins, and null means no
        // existing group carries the invite's group id.
        for (var g : groups.getAllGroups()) {
            if (g.id.equals(invite.groupId)) return g;
        }
        return null;
    }

    /**
     * One ranking row from either source. The group flag picks how the row is drawn in showBalTop.
     */
    private static class TopEntry {
        final boolean group;
        final UUID playerId;
        final String displayName;
        final long balance;
        final int memberCount;

        private TopEntry(boolean group, UUID playerId, String displayName, long balance, int memberCount) {
            this.group = group;
            this.playerId = playerId;
            this.displayName = displayName;
            this.balance = balance;
            this.memberCount = memberCount;
        }

        /**
         * Player rows have a member count of 0, which is never printed because only group rows
         * show a count.
         */
        static TopEntry player(UUID playerId, long balance, String name) {
            return new TopEntry(false, playerId, name, balance, 0);
        }

        /**
         * Group rows have no player id, so a null playerId goes with group set to true.
         */
        static TopEntry group(String name, long balance, int memberCount) {
            return new TopEntry(true, null, name, balance, memberCount);
        }
    }

    /**
     * Runs when /bal group is typed with no subcommand. Non-player sources get 0 because the menu
     * needs a ServerPlayer.
     */
    private static int openGroupGui(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;
        EconMCMenuApi.openGroupMenu(player);
        return 1;
    }
}
