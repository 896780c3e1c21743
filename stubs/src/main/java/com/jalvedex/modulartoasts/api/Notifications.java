// Stand-in for the ModularToasts library's Notifications: factories for toasts.
package com.jalvedex.modulartoasts.api;

import net.minecraft.world.item.ItemStack;

public final class Notifications {
    private Notifications() {}

    /** A generic toast; the int, the two objects and the flag are display options this stand-in ignores. */
    public static Notification custom(String title, String message, String valueLine, ItemStack icon,
            int displayTicks, Object option1, Object option2, boolean flag) {
        return new Notification(title, message, valueLine, icon);
    }

    /** "Auction sold" toast: the item's name ("Name xN" when more than one) and "+" currency amount. */
    public static Notification auctionSold(ItemStack item, long amount, String currency, Object extra) {
        String name = item == null ? "" : item.m_41786_().getString();
        if (item != null && item.m_41613_() > 1) name = name + " x" + item.m_41613_();
        String value = "+" + (currency == null ? "" : currency) + amount;
        return new Notification("Auction sold", name, value, item);
    }
}
