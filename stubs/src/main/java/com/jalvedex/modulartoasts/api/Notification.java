// Stand-in for the ModularToasts library's Notification: one toast (title, message, value line, icon).
package com.jalvedex.modulartoasts.api;

import net.minecraft.world.item.ItemStack;

public class Notification {
    private final String title;
    private final String message;
    private final String valueLine;
    private final ItemStack icon;

    public Notification(String title, String message, String valueLine, ItemStack icon) {
        this.title = title;
        this.message = message;
        this.valueLine = valueLine;
        this.icon = icon == null ? ItemStack.f_41583_ : icon;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getValueLine() {
        return valueLine;
    }

    public ItemStack getIcon() {
        return icon;
    }

    /** "title: message valueLine" (the value line only when present). */
    public String text() {
        String s = title + ": " + message;
        return valueLine == null || valueLine.isEmpty() ? s : s + " " + valueLine;
    }
}
