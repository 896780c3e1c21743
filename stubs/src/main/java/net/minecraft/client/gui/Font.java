// Stand-in for Minecraft's Font (net.minecraft.client.gui): fixed 6 px per character, line height 9.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    // Longest prefix whose width is at most maxWidth.
    public String m_92834_(String text, int maxWidth) {
        if (text == null) return "";
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        int cps = text.codePointCount(0, text.length());
        if (chars >= cps) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
