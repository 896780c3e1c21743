// Stand-in for Minecraft's SystemToast (net.minecraft.client.gui.components.toasts): a title and a message.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    /**
     * Only TUTORIAL_HINT exists here; Minecraft's enum has several more ids.
     */
    public enum SystemToastIds { TUTORIAL_HINT }

    private final SystemToastIds id;
    private final Component title;
    private final Component message;

    public SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    @Override
    public String describe() {
        String t = title == null ? "" : title.getString();
        return message == null ? t + ":" : t + ": " + message.getString();
    }
}
