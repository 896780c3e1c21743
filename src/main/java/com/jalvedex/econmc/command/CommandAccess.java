/*
 * Decides, per command family, whether a command source may run that command. Sources that are not
 * ServerPlayer instances always pass, while players pass only when the matching EconMCCommonConfig
 * toggle is true. Each public method feeds one config value into the shared allow check, and the
 * results are used as Brigadier requires predicates by the mail, order and bid commands.
 */
package com.jalvedex.econmc.command;

import com.jalvedex.econmc.config.EconMCCommonConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class CommandAccess {
    private CommandAccess() {}

    /**
     * Returns true whenever m_81373_ yields anything other than a ServerPlayer, including null,
     * because instanceof is false for null; only player sources depend on playersAllowed.
     */
    private static boolean allow(CommandSourceStack src, boolean playersAllowed) {
        if (!(src.m_81373_() instanceof ServerPlayer)) return true; // allow console and command blocks
        return playersAllowed;
    }

    /**
     * The config value is read on every call rather than cached here, so a changed setting applies
     * to the next check.
     */
    public static boolean canUseShop(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_SHOP_COMMAND.get());
    }

    public static boolean canUseAuction(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_AH_COMMAND.get());
    }

    public static boolean canUseOrder(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_ORDER_COMMAND.get());
    }

    public static boolean canUseBid(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_BID_COMMAND.get());
    }

    public static boolean canUseMail(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_MAIL_COMMAND.get());
    }

    public static boolean canUseBalance(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_BAL_COMMAND.get());
    }

    public static boolean canUsePay(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_PAY_COMMAND.get());
    }

    public static boolean canUseBalTop(CommandSourceStack src) {
        return allow(src, EconMCCommonConfig.ALLOW_PLAYER_BALTOP_COMMAND.get());
    }
}
