// Stand-in for Minecraft's StringTag (net.minecraft.nbt).
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "null string tag");
    }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public byte getId() { return 8; }
    public StringTag m_6426_() { return this; }
    @Override public String toString() { return quote(value); }

    /**
     * Always uses double quotes; Minecraft's quoting switches to single quotes for text containing
     * double quotes.
     */
    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
