/*
 * Turns entity deaths into money movements on the shared balance store. When a player dies, a
 * config-driven share of their balance is removed and either credited to a player killer or
 * dropped as a voucher item, with a chat notice to each affected player. When a player kills a
 * mob, a rule for that mob type decides by chance whether to credit a random amount. Every balance
 * change is followed by a balance sync packet to the affected player.
 */
package com.jalvedex.econmc.events;

import com.jalvedex.econmc.config.EconMCCommonConfig;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.item.VoucherItem;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.net.S2CBalanceSync;
import com.jalvedex.econmc.util.CurrencyHelper;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "econmc")
public final class MoneyDropEvents {
    private MoneyDropEvents() {
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim))
            return;
        if (victim.f_8924_ == null)
            return;

        if (!EconMCCommonConfig.PLAYER_DROP_ENABLED.get())
            return;

        // Respect keepInventory if configured
        if (EconMCCommonConfig.PLAYER_DROP_KEEP_INVENTORY_SAFE.get() &&
                victim.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }

        // The causing entity of the damage source counts as the killer; any non-player cause
        // leaves killer null, which the two toggles below treat as no killer.
        Entity killerEntity = event.getSource().m_7639_();
        ServerPlayer killer = (killerEntity instanceof ServerPlayer sp) ? sp : null;

        // Only PvP mode
        if (EconMCCommonConfig.PLAYER_DROP_ONLY_PVP.get() && killer == null)
            return;

        // Only if killer is player (same check as above, separate toggle)
        if (EconMCCommonConfig.PLAYER_DROP_ONLY_IF_KILLER_PLAYER.get() && killer == null)
            return;

        BalanceSavedData balances = BalanceSavedData.get(victim.f_8924_);
        long current = balances.get(victim.m_20148_());
        // Players with a zero or negative balance lose nothing and get no message.
        if (current <= 0)
            return;

        long flat = Math.max(0, EconMCCommonConfig.PLAYER_DROP_FLAT.get());
        double pct = EconMCCommonConfig.PLAYER_DROP_PERCENT.get();
        // A negative percentage floors to a negative cut and is clamped to 0. Example: balance
        // 1000, flat 50 and percent 0.1 give a cut of 100.
        long percentCut = Math.max(0, (long) Math.floor(current * pct));

        // The loss never exceeds the balance: the example above loses 150 and keeps 850, while
        // balance 100, flat 50 and percent 0.9 give min(100, 140) = 100 and leave 0.
        long totalLoss = Math.min(current, flat + percentCut);
        if (totalLoss <= 0)
            return;

        // Remove from victim
        balances.set(victim.m_20148_(), current - totalLoss);
        ModNetworking.sendToPlayer(victim, new S2CBalanceSync(balances.get(victim.m_20148_())));

        // Transfer to killer if enabled and killer exists
        boolean gaveToKiller = false;
        if (killer != null && EconMCCommonConfig.PLAYER_DROP_TO_KILLER.get()) {
            balances.add(killer.m_20148_(), totalLoss);
            ModNetworking.sendToPlayer(killer, new S2CBalanceSync(balances.get(killer.m_20148_())));
            killer.m_213846_(Component.m_237113_("You received " + CurrencyHelper.format(totalLoss) + " from "
                    + victim.m_7755_().getString() + ".").m_130940_(ChatFormatting.GREEN));
            gaveToKiller = true;
        }

        // Otherwise, drop a voucher at victim location if configured
        if (!gaveToKiller && EconMCCommonConfig.PLAYER_DROP_TO_VICTIM_LOCATION.get()) {
            ItemStack voucher = VoucherItem.create(totalLoss);
            // Spawn the voucher at the victim's position
            victim.m_19983_(voucher);
        }

        victim.m_213846_(
                Component.m_237113_("You lost " + CurrencyHelper.format(totalLoss) + " on death.")
                        .m_130940_(ChatFormatting.RED));
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Mob mob))
            return;

        if (mob.m_9236_().f_46443_)
            return;
        if (!EconMCCommonConfig.MOB_DROP_ENABLED.get())
            return;

        Entity killer = event.getSource().m_7639_();
        if (!(killer instanceof ServerPlayer player))
            return;

        // The mob's type id from the entity-type registry selects its drop rule from the config.
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        EconMCCommonConfig.MobRule rule = EconMCCommonConfig.getMobRule(id);

        if (rule.max() <= 0 || rule.chance() <= 0.0)
            return;

        double roll = ThreadLocalRandom.current().nextDouble();
        // The roll lies in [0, 1), so the drop happens with a probability of about chance, and
        // every time once chance reaches 1.
        if (roll > rule.chance())
            return;

        long min = Math.max(0, rule.min());
        // A negative min becomes 0 and a max below min is raised to min, so the range is never
        // inverted.
        long max = Math.max(min, rule.max());

        // The bound is max + 1 so both ends can be drawn: min 5 and max 10 pick one of 5 to 10.
        long amount = (min == max) ? min : ThreadLocalRandom.current().nextLong(min, max + 1);

        // A rule with min 0 can still draw 0, which pays nothing.
        if (amount <= 0)
            return;

        BalanceSavedData balances = BalanceSavedData.get(player.f_8924_);
        balances.add(player.m_20148_(), amount);
        ModNetworking.sendToPlayer(player, new S2CBalanceSync(balances.get(player.m_20148_())));

        player.m_213846_(Component.m_237113_(
                "+" + CurrencyHelper.format(amount) + " from " + mob.m_7755_().getString())
                .m_130940_(ChatFormatting.GOLD));
    }
}
