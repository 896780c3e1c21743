/*
 * Carries one group-management request from the client GUI to the server and applies it to the
 * shared group balance data. A message holds an action, a text argument and an amount, and encode
 * and decode move those three values in a fixed order. handle runs as queued work and passes the
 * action to one GroupBalanceSavedData operation. It then sends the acting player the result text,
 * their personal balance and their own group GUI state, and finally asks GroupGuiSyncUtil to
 * resync the group the actor belongs to after the action, if any.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SGroupGuiAction {
    /**
     * The ordinal is what travels on the wire and decode maps it back by index, so both sides must
     * share the same constant order.
     */
    public enum Action { CREATE, INVITE, ACCEPT, DENY, PROMOTE, DEMOTE, KICK, DEPOSIT, WITHDRAW, LEAVE, DISMANTLE }

    public final Action action;
    /**
     * Passed to createGroup for CREATE and used to find the target player for INVITE, PROMOTE,
     * DEMOTE and KICK; the other actions ignore it.
     */
    public final String textArg;
    /**
     * Read only by DEPOSIT and WITHDRAW.
     */
    public final long amountArg;

    /**
     * Nulls are replaced so encode never meets one: a missing action becomes ACCEPT and missing
     * text becomes the empty string.
     */
    public C2SGroupGuiAction(Action action, String textArg, long amountArg) {
        this.action = action == null ? Action.ACCEPT : action;
        this.textArg = textArg == null ? "" : textArg;
        this.amountArg = amountArg;
    }

    /**
     * Writes the action ordinal, then the text with a limit of 64, then the amount; decode must
     * read them back in exactly this order.
     */
    public static void encode(C2SGroupGuiAction msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.action.ordinal());
        buf.m_130072_(msg.textArg, 64);
        buf.writeLong(msg.amountArg);
    }

    public static C2SGroupGuiAction decode(FriendlyByteBuf buf) {
        int ord = buf.m_130242_();
        // Unknown ordinals fall back to ACCEPT
        Action action = Action.ACCEPT;
        if (ord >= 0 && ord < Action.values().length) {
            action = Action.values()[ord];
        }
        // Java evaluates arguments left to right, so the string is read before the long, matching
        // the order encode wrote them.
        return new C2SGroupGuiAction(action, buf.m_130136_(64), buf.readLong());
    }

    public static void handle(C2SGroupGuiAction msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sending player ends the work with no reply.
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            GroupBalanceSavedData groups = GroupBalanceSavedData.get(server);
            GroupBalanceSavedData.Result result;
            switch (msg.action) {
                case CREATE -> result = groups.createGroup(player, msg.textArg);
                case INVITE -> {
                    // The target is resolved from textArg on the server; when that finds no one,
                    // the action fails with a message and group data is not touched.
                    ServerPlayer target = server.m_6846_().m_11255_(msg.textArg);
                    if (target == null) result = new GroupBalanceSavedData.Result(false, "Player must be online.");
                    else {
                        result = groups.invitePlayer(server, player, target);
                        // The target's GUI is resynced whether or not the invite succeeded,
                        // because the action may have changed what that player sees.
                        GroupGuiSyncUtil.syncPlayer(target);
                    }
                }
                case ACCEPT -> result = groups.acceptInvite(server, player);
                case DENY -> result = groups.denyInvite(player);
                case PROMOTE -> {
                    ServerPlayer target = server.m_6846_().m_11255_(msg.textArg);
                    if (target == null) result = new GroupBalanceSavedData.Result(false, "Player must be online.");
                    else {
                        result = groups.promote(player, target);
                        GroupGuiSyncUtil.syncPlayer(target);
                    }
                }
                case DEMOTE -> {
                    ServerPlayer target = server.m_6846_().m_11255_(msg.textArg);
                    if (target == null) result = new GroupBalanceSavedData.Result(false, "Player must be online.");
                    else {
                        result = groups.demote(player, target);
                        GroupGuiSyncUtil.syncPlayer(target);
                    }
                }
                case KICK -> {
                    ServerPlayer target = server.m_6846_().m_11255_(msg.textArg);
                    if (target == null) result = new GroupBalanceSavedData.Result(false, "Player must be online.");
                    else {
                        result = groups.kick(server, player, target);
                        GroupGuiSyncUtil.syncPlayer(target);
                    }
                }
                case DEPOSIT -> result = groups.deposit(server, player, msg.amountArg);
                case WITHDRAW -> result = groups.withdraw(server, player, msg.amountArg);
                case LEAVE -> result = groups.leave(server, player);
                case DISMANTLE -> result = groups.dismantle(server, player);
                default -> result = new GroupBalanceSavedData.Result(false, "Unknown action.");
            }

            // The reply goes to the actor in this order: result message, personal balance, own GUI
            // state, then the group view; the balance is resent after every action, not only money
            // actions.
            ModNetworking.sendToPlayer(player, new S2CShopActionResult(result.success(), Component.m_237113_(result.message())));
            ModNetworking.sendToPlayer(player, new S2CBalanceSync(BalanceSavedData.get(server).get(player.m_20148_())));
            GroupGuiSyncUtil.syncPlayer(player);
            // The group is looked up after the action ran, so after LEAVE or DISMANTLE the actor
            // may have no group and only their own view is refreshed.
            GroupBalanceSavedData.GroupRecord actorGroup = groups.getGroupByPlayer(player.m_20148_());
            if (actorGroup != null) {
                GroupGuiSyncUtil.syncGroup(server, actorGroup);
            }
        });
        // Marked handled right away; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
