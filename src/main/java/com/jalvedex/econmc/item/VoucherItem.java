/*
 * Defines a voucher item that stores a currency amount in its stack tag and credits that amount to
 * the using player's saved balance. create writes the amount under TAG_AMOUNT, and getAmount reads
 * it back. The use handler and the tooltip both rely on getAmount, so a voucher without a positive
 * amount is shown as invalid and cannot be redeemed. Redeeming adds to BalanceSavedData, consumes
 * one item, then sends the new total to the player's client.
 */
package com.jalvedex.econmc.item;

import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CBalanceSync;
import com.jalvedex.econmc.util.CurrencyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class VoucherItem extends Item {

    public static final String TAG_AMOUNT = "econmc_amount";

    public VoucherItem(Properties props) { super(props); }

    public static ItemStack create(long amount) {
        ItemStack stack = new ItemStack(ModItems.VOUCHER.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_AMOUNT, amount);
        return stack;
    }

    public static long getAmount(ItemStack stack) {
        // Stacks that fail either check give zero, so callers treat them as invalid instead of
        // reading the tag.
        if (stack.m_41619_() || !stack.m_41782_()) return 0L;
        return stack.m_41783_().m_128454_(TAG_AMOUNT);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        long amount = getAmount(stack);
        if (amount <= 0) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Caps the credit: 9,200,000,000,000,000,000 is credited as 9,000,000,000,000,000,000,
        // just under Long.MAX_VALUE (about 9.22e18).
        long capped = Math.min(amount, 9000000000000000000L);
        MinecraftServer server = level.m_7654_();
        if (server == null) return InteractionResultHolder.m_19100_(stack);
        BalanceSavedData bal = BalanceSavedData.get(server);
        bal.add(player.m_20148_(), capped);

        // Consume one voucher
        stack.m_41774_(1);

        if (player instanceof ServerPlayer sp) {
            // Reads the stored balance after the add, so the client receives the new total rather
            // than the voucher amount.
            ModNetworking.sendToPlayer(sp, new S2CBalanceSync(bal.get(sp.m_20148_())));
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        long amt = getAmount(stack);
        if (amt > 0) {
            tooltip.add(Component.m_237113_(CurrencyHelper.format(amt)).m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Right-click to redeem").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("Invalid voucher").m_130940_(ChatFormatting.RED));
        }
    }
}
