package com.jalvedex.econmc.client;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side helper for toasts.
 * If Modular Toasts is installed, it uses its renderer.
 * Otherwise it falls back to vanilla SystemToast.
 */
public final class ToastBridge {
    private ToastBridge() {}

    public static void showMailboxToast(ItemStack preview, int mailboxCount) {
        // Try ModularToasts first (no compile-time dependency)
        try {
            Class.forName("com.jalvedex.modulartoasts.api.Notification");
            Class<?> displayCls = Class.forName("com.jalvedex.modulartoasts.api.NotificationDisplay");
            Method m = displayCls.getMethod("toastMailbox", ItemStack.class, int.class);
            m.invoke(null, preview, mailboxCount);
            return;
        } catch (Throwable ignored) {
            // fall back to vanilla toast below
        }

        Minecraft mc = Minecraft.m_91087_();
        // No client instance means no toast at all.
        if (mc == null) return;

        Component title = Component.m_237113_("Mailbox");
        Component msg = Component.m_237113_("New mail! (" + mailboxCount + ")");

        mc.m_91300_().m_94922_(new SystemToast(SystemToast.SystemToastIds.TUTORIAL_HINT, title, msg));
    }
}
