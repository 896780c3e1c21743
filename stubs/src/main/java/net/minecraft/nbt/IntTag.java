// Stand-in for Minecraft's IntTag (net.minecraft.nbt).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public byte getId() { return 3; }
    public IntTag m_6426_() { return this; }
    @Override public String toString() { return Integer.toString(value); }
}
