// Stand-in for Minecraft's Toast interface (net.minecraft.client.gui.components.toasts).
package net.minecraft.client.gui.components.toasts;

public interface Toast {
    // Host-internal: the toast as one line, "title: message".
    String describe();
}
