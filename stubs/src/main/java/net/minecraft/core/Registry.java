// Stand-in for Minecraft's Registry (net.minecraft.core): values by id, and their tags.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> {
    /** Value for the id (the default value when missing). */
    T m_7745_(ResourceLocation id);

    /** Id of the value (the default id when not registered). */
    ResourceLocation m_7981_(T value);

    Holder<T> m_263177_(T value);

    /** One pair per known tag: the tag and its members. */
    Stream<Pair<TagKey<T>, List<T>>> m_203612_();
}
