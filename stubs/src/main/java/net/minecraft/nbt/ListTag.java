// Stand-in for Minecraft's ListTag (net.minecraft.nbt): a list of tags that all have one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    /** Type id of the elements, 0 while empty. */
    byte elementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }

    @Override public Tag set(int i, Tag t) {
        if (list.size() > 1 && t.getId() != elementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + elementType());
        return list.set(i, t);
    }

    @Override public void add(int i, Tag t) {
        if (!list.isEmpty() && t.getId() != elementType())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + elementType());
        list.add(i, t);
        modCount++;
    }

    @Override public Tag remove(int i) {
        modCount++;
        return list.remove(i);
    }

    public byte getId() { return 9; }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    /** Element i if it is a compound, else a new empty compound. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** String value of element i, "" if out of range or not a string. */
    public String m_128778_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.value() : "";
    }

    @Override public String toString() {
        return list.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
