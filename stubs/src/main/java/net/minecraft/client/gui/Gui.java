// Stand-in for Minecraft's Gui (net.minecraft.client.gui): the HUD; only the action-bar message.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import standin.Console;

public class Gui {
    private final Minecraft minecraft;
    private String overlayMessage = "";

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_93063_(Component message, boolean animateColor) {
        overlayMessage = message == null ? "" : message.getString();
        Console.show(minecraft.localName(), "(action bar) " + overlayMessage);
    }

    // Host-internal: the last action-bar text.
    public String overlayMessage() {
        return overlayMessage;
    }
}
