// Stand-in for Minecraft's NBT Tag (net.minecraft.nbt): the common supertype of all tags.
package net.minecraft.nbt;

public interface Tag {
    /** NBT type id: 1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    /** Deep copy. */
    Tag m_6426_();
}
