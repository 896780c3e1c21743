// Stand-in for Minecraft's IntArrayTag (net.minecraft.nbt); UUIDs are stored as four ints.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class IntArrayTag implements Tag {
    final int[] data;

    /**
     * Clones the array; Minecraft's IntArrayTag keeps the array it is given.
     */
    public IntArrayTag(int[] data) { this.data = data.clone(); }

    public byte getId() { return 11; }
    public IntArrayTag m_6426_() { return new IntArrayTag(data); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() {
        return Arrays.stream(data).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }
}
