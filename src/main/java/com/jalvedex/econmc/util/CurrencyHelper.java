/*
 * Reads currency settings from the common config and turns them into display values: a symbol and
 * a name that fall back to "$" and "money" when blank, a symbol-prefixed amount, and an icon stack
 * looked up in the Forge item registry.
 */
package com.jalvedex.econmc.util;

import com.jalvedex.econmc.config.EconMCCommonConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves config-driven currency presentation and optional icon item.
 */
public final class CurrencyHelper {
    private CurrencyHelper() {
    }

    public static String symbol() {
        String s = EconMCCommonConfig.CURRENCY_SYMBOL.get();
        // Null and whitespace-only values both fall back, so a symbol of "  " yields "$".
        return s == null || s.isBlank() ? "$" : s;
    }

    public static String displayName() {
        String s = EconMCCommonConfig.CURRENCY_NAME.get();
        return s == null || s.isBlank() ? "money" : s;
    }

    /**
     * {@link MoneyFormat} with {@link #symbol()} prefix (no space).
     */
    public static String format(long amount) {
        // With symbol "€" the result is "€" joined directly to MoneyFormat's text.
        return symbol() + MoneyFormat.format(amount);
    }

    /** Config item id, or an empty stack if unset / unknown. */
    public static ItemStack iconStack() {
        String raw = EconMCCommonConfig.CURRENCY_ICON_ITEM.get();
        if (raw == null || raw.isBlank()) {
            return ItemStack.f_41583_;
        }
        // A null id gets the same empty-stack fallback as an unset value.
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return ItemStack.f_41583_;
        }
        // A new stack is built on every call, so callers may modify it.
        return new ItemStack(item);
    }

}
