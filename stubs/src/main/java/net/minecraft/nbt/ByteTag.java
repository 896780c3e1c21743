// Stand-in for Minecraft's ByteTag (net.minecraft.nbt).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public byte getId() { return 1; }
    public ByteTag m_6426_() { return this; }
    @Override public String toString() { return value + "b"; }
}
