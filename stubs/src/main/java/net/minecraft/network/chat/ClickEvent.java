// Stand-in for Minecraft's ClickEvent (net.minecraft.network.chat): what clicking a text does.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    /**
     * Two actions only; Minecraft's ClickEvent also has OPEN_URL, COPY_TO_CLIPBOARD and others.
     */
    public enum Action { RUN_COMMAND, SUGGEST_COMMAND }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = Objects.requireNonNull(action);
        this.value = Objects.requireNonNull(value);
    }

    public Action getAction() { return action; }
    public String getValue() { return value; }
}
