// Stand-in for Minecraft's Holder (net.minecraft.core): a registry entry that knows its tags.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** True if the held value belongs to that tag. */
    boolean m_203656_(TagKey<T> tag);
}
