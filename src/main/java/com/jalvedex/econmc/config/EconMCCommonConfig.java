/*
 * Declares the mod's common-side Forge configuration. A static initializer builds one spec with
 * sections for currency display, per-command player access, money lost on player death, mob money
 * drops and market limits, and stores each entry's handle in a public static field. Calling
 * register() during mod loading hands the spec to Forge, which loads the values that the handles'
 * get() calls read. Helpers convert day settings to game ticks and resolve a mob's drop rule by
 * scanning the override strings, falling back to the global defaults.
 */
package com.jalvedex.econmc.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;
import net.minecraftforge.common.ForgeConfigSpec.LongValue;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public final class EconMCCommonConfig {
    /**
     * Assigned last in the static block, after every define call, because build() produces a spec
     * from the entries defined on the builder up to that point.
     */
    public static final ForgeConfigSpec SPEC;

    public static final BooleanValue PLAYER_DROP_ENABLED;
    public static final BooleanValue PLAYER_DROP_KEEP_INVENTORY_SAFE;
    public static final BooleanValue PLAYER_DROP_ONLY_PVP;
    public static final BooleanValue PLAYER_DROP_ONLY_IF_KILLER_PLAYER;
    public static final LongValue PLAYER_DROP_FLAT;
    public static final DoubleValue PLAYER_DROP_PERCENT;
    public static final BooleanValue PLAYER_DROP_TO_KILLER;
    public static final BooleanValue PLAYER_DROP_TO_VICTIM_LOCATION;

    public static final BooleanValue MOB_DROP_ENABLED;
    public static final DoubleValue MOB_DROP_GLOBAL_CHANCE;
    public static final LongValue MOB_DROP_DEFAULT_MIN;
    public static final LongValue MOB_DROP_DEFAULT_MAX;
    public static final ConfigValue<List<? extends String>> MOB_DROP_OVERRIDES;

    public static final IntValue ORDER_DURATION_DAYS;
    public static final IntValue BID_DURATION_DAYS;
    public static final IntValue PAGE_SIZE;
    public static final IntValue MAX_PAYALL_TARGETS;
    public static final ConfigValue<String> CURRENCY_NAME;
    public static final ConfigValue<String> CURRENCY_SYMBOL;
    public static final ConfigValue<String> CURRENCY_ICON_ITEM;

    public static final BooleanValue ALLOW_PLAYER_SHOP_COMMAND;
    public static final BooleanValue ALLOW_PLAYER_AH_COMMAND;
    public static final BooleanValue ALLOW_PLAYER_ORDER_COMMAND;
    public static final BooleanValue ALLOW_PLAYER_BID_COMMAND;
    public static final BooleanValue ALLOW_PLAYER_MAIL_COMMAND;
    public static final BooleanValue ALLOW_PLAYER_BAL_COMMAND;
    public static final BooleanValue ALLOW_PLAYER_PAY_COMMAND;
    public static final BooleanValue ALLOW_PLAYER_BALTOP_COMMAND;

    static {
        // Each push opens a named section and each pop closes it, so keys are scoped by section;
        // that is why "enabled" can appear under both playerMoneyDrops and mobMoneyDrops without
        // clashing.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("currency");
        CURRENCY_NAME = b.comment("Display name for the currency used by the UI and messages.").define("name", "dollar");
        CURRENCY_SYMBOL = b.comment("Short symbol used in UI and messages. Example: $, F, G.").define("symbol", "$");
        CURRENCY_ICON_ITEM = b.comment("Item registry id used as the currency icon in the Auction House UI. Example: minecraft:gold_nugget").define("iconItem", "minecraft:gold_nugget");
        b.pop();

        b.push("commandAccess");
        ALLOW_PLAYER_SHOP_COMMAND    = b.comment("If false, regular players cannot use /shop.").define("allowPlayerShopCommand", true);
        ALLOW_PLAYER_AH_COMMAND      = b.comment("If false, regular players cannot use /ah.").define("allowPlayerAuctionCommand", true);
        ALLOW_PLAYER_ORDER_COMMAND   = b.comment("If false, regular players cannot use /order.").define("allowPlayerOrderCommand", true);
        ALLOW_PLAYER_BID_COMMAND     = b.comment("If false, regular players cannot use /bid.").define("allowPlayerBidCommand", true);
        ALLOW_PLAYER_MAIL_COMMAND    = b.comment("If false, regular players cannot use /mail.").define("allowPlayerMailCommand", true);
        ALLOW_PLAYER_BAL_COMMAND     = b.comment("If false, regular players cannot use /bal or /bal group.").define("allowPlayerBalanceCommand", true);
        ALLOW_PLAYER_PAY_COMMAND     = b.comment("If false, regular players cannot use /pay.").define("allowPlayerPayCommand", true);
        ALLOW_PLAYER_BALTOP_COMMAND  = b.comment("If false, regular players cannot use /baltop.").define("allowPlayerBaltopCommand", true);
        b.pop();

        b.push("playerMoneyDrops");
        PLAYER_DROP_ENABLED = b.comment("If true, players can lose money on death.").define("enabled", false);
        PLAYER_DROP_KEEP_INVENTORY_SAFE = b.comment("If true, death money drop will never happen when keepInventory is enabled.").define("respectKeepInventory", true);
        PLAYER_DROP_ONLY_PVP = b.comment("If true, money only drops on PvP deaths.").define("onlyPvP", false);
        PLAYER_DROP_ONLY_IF_KILLER_PLAYER = b.comment("If true, money only drops if the killer is a player.").define("onlyIfKillerIsPlayer", false);
        // The range starts at 0, so a negative flat amount is rejected by Forge's range check.
        PLAYER_DROP_FLAT = b.comment("Flat amount removed on death before/alongside percent. Set 0 to disable.").defineInRange("flatAmount", 0L, 0L, Long.MAX_VALUE);
        // Stored as a fraction of the balance rather than a 0 to 100 figure, so 0.25 removes a
        // quarter.
        PLAYER_DROP_PERCENT = b.comment("Percent of current balance removed on death. Example: 0.10 = 10%.").defineInRange("percent", 0.0D, 0.0D, 1.0D);
        PLAYER_DROP_TO_KILLER = b.comment("If true and there is a killer player, money goes to them.").define("giveToKiller", true);
        PLAYER_DROP_TO_VICTIM_LOCATION = b.comment("If true and the money is not given to a killer, spawn voucher items at the death point.").define("dropVoucherAtDeathLocation", false);
        b.pop();

        b.push("mobMoneyDrops");
        MOB_DROP_ENABLED = b.define("enabled", false);
        MOB_DROP_GLOBAL_CHANCE = b.comment("Fallback chance used when an entity type has no override.").defineInRange("globalChance", 0.08D, 0.0D, 1.0D);
        MOB_DROP_DEFAULT_MIN = b.defineInRange("defaultMin", 1L, 0L, Long.MAX_VALUE);
        // Min and max are each range-checked on their own; nothing here compares them, and
        // getMobRule passes them through as they are.
        MOB_DROP_DEFAULT_MAX = b.defineInRange("defaultMax", 5L, 0L, Long.MAX_VALUE);
        // Forge only checks that each list element is a String; the chance,min,max format is
        // checked later by MobRule.parse, so a malformed entry stays in the list but never
        // matches. The default is an empty list.
        MOB_DROP_OVERRIDES = b.comment(
                "List format: modid:entity=chance,min,max",
                "Example: minecraft:zombie=0.15,2,8",
                "Example: minecraft:ender_dragon=1.0,5000,12000"
        ).defineListAllowEmpty(List.of("overrides"), ArrayList::new, o -> o instanceof String);
        b.pop();

        b.push("market");
        ORDER_DURATION_DAYS = b.comment("How long /order entries remain active.").defineInRange("orderDurationDays", 10, 1, 365);
        BID_DURATION_DAYS = b.comment("How long /bid listings remain active.").defineInRange("bidDurationDays", 10, 1, 365);
        PAGE_SIZE = b.comment("Entries per page in the market UI.").defineInRange("pageSize", 5, 3, 12);
        MAX_PAYALL_TARGETS = b.comment("Safety limit for /payall broadcast payments.").defineInRange("maxPayAllTargets", 128, 1, 1000);
        b.pop();

        SPEC = b.build();
    }

    private EconMCCommonConfig() {
    }

    public static void register() {
        // Registered as COMMON with the currently active mod loading context, so this has to run
        // while the mod is being constructed.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC);
    }

    // Days converted to game ticks (20 ticks per second).
    public static long orderDurationTicks() {
        // The Integer from get() is multiplied by long literals, so the arithmetic is done in
        // long; the default 10 days gives 10 × 86400 × 20 = 17,280,000 ticks, and the 365-day
        // maximum gives 630,720,000.
        return ORDER_DURATION_DAYS.get() * 24L * 60L * 60L * 20L;
    }

    /**
     * Same conversion as orderDurationTicks, applied to the bid duration setting.
     */
    public static long bidDurationTicks() {
        return BID_DURATION_DAYS.get() * 24L * 60L * 60L * 20L;
    }

    /**
     * Every call re-parses the whole override list; no parsed rule is cached.
     */
    public static MobRule getMobRule(ResourceLocation entityId) {
        if (entityId != null) {
            // Lower-cased with Locale.ROOT to match the lower-casing in parse, so an override id
            // written in any case still matches.
            String needle = entityId.toString().toLowerCase(Locale.ROOT);
            for (String s : MOB_DROP_OVERRIDES.get()) {
                MobRule parsed = MobRule.parse(s);
                // The first valid entry for an id wins, so a later duplicate for the same entity
                // is ignored, and entries that parse returns null for are skipped.
                if (parsed != null && parsed.entityId.equals(needle)) {
                    return parsed;
                }
            }
        }
        // The fallback combines globalChance, defaultMin and defaultMax; a null id gives an empty
        // entityId.
        return new MobRule(entityId == null ? "" : entityId.toString().toLowerCase(Locale.ROOT), MOB_DROP_GLOBAL_CHANCE.get(), MOB_DROP_DEFAULT_MIN.get(), MOB_DROP_DEFAULT_MAX.get());
    }

    /**
     * An immutable drop rule: chance is the probability in 0 to 1, and min and max bound the
     * amount.
     */
    public record MobRule(String entityId, double chance, long min, long max) {
        public static MobRule parse(String raw) {
            if (raw == null || raw.isBlank()) {
                return null;
            }
            // A line with more than one "=" splits into more than two parts and is rejected.
            // String.split drops trailing empty pieces, so "minecraft:zombie=" yields one part and
            // is rejected too.
            String[] halves = raw.split("=");
            if (halves.length != 2) {
                return null;
            }
            String id = halves[0].trim().toLowerCase(Locale.ROOT);
            // "0.15,2,8" splits into three values. Trailing commas are dropped by split, so
            // "0.15,2,8," is still accepted.
            String[] vals = halves[1].split(",");
            if (vals.length != 3) {
                return null;
            }
            // Any NumberFormatException from the three parses falls into the catch and returns
            // null, so one bad number discards the whole entry.
            try {
                double chance = Double.parseDouble(vals[0].trim());
                long min = Long.parseLong(vals[1].trim());
                long max = Long.parseLong(vals[2].trim());
                if (id.isBlank()) {
                    return null;
                }
                // Matches the 0 to 1 range enforced on globalChance.
                if (chance < 0.0D || chance > 1.0D) {
                    return null;
                }
                // min equal to max is allowed and gives a fixed amount;
                // "minecraft:zombie=0.15,2,8" passes these checks with chance 0.15, min 2 and max
                // 8.
                if (min < 0L || max < min) {
                    return null;
                }
                return new MobRule(id, chance, min, max);
            } catch (Exception ignored) {
                return null;
            }
        }
    }
}
