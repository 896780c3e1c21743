// Stand-in for Minecraft's Style (net.minecraft.network.chat): colour, bold, click and hover events (immutable).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** Copy with that colour (a non-colour format clears the colour). */
    public Style m_131140_(ChatFormatting format) {
        return new Style(format != null && format.isColor() ? format : null, bold, clickEvent, hoverEvent);
    }

    public Style m_131136_(Boolean bold) { return new Style(color, bold, clickEvent, hoverEvent); }
    public Style m_131142_(ClickEvent e) { return new Style(color, bold, e, hoverEvent); }
    public Style m_131144_(HoverEvent e) { return new Style(color, bold, clickEvent, e); }

    /** Colour, or null if none. */
    public ChatFormatting getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
