// Stand-in for Minecraft's LongTag (net.minecraft.nbt).
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    public byte getId() { return 4; }
    public LongTag m_6426_() { return this; }
    @Override public String toString() { return value + "L"; }
}
