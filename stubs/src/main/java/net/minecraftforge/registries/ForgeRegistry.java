// Stand-in for Forge's ForgeRegistry (net.minecraftforge.registries): one registry, also usable as a vanilla Registry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class ForgeRegistry<V> implements IForgeRegistry<V>, DefaultedRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Supplier<V> defaultValue;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    /**
     * Tags come only from addTag calls here; the game itself loads tag membership from data packs.
     */
    private final Map<TagKey<V>, Set<V>> tags = new LinkedHashMap<>();

    /** defaultValue answers unknown ids (it may give null when the registry has no default). */
    public ForgeRegistry(ResourceKey<Registry<V>> key, Supplier<V> defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public void register(ResourceLocation id, V value) {
        if (value == null) throw new NullPointerException("null value for " + id);
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + id + " and " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
    }

    /** Adds the values to the tag of that id (the stand-in's fixed tag table). */
    @SafeVarargs
    public final void addTag(ResourceLocation tagId, V... values) {
        Set<V> members = tags.computeIfAbsent(TagKey.m_203882_(key, tagId), k -> new LinkedHashSet<>());
        for (V v : values) members.add(v);
    }

    @Override public V getValue(ResourceLocation id) {
        V v = byId.get(id);
        return v != null ? v : defaultValue.get();
    }

    @Override public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override public V m_7745_(ResourceLocation id) { return getValue(id); }

    @Override public ResourceLocation m_7981_(V value) {
        ResourceLocation id = byValue.get(value);
        V def = defaultValue.get();
        return id != null || def == null ? id : byValue.get(def);
    }

    @Override public Holder<V> m_263177_(V value) {
        return tag -> tags.getOrDefault(tag, Set.of()).contains(value);
    }

    @Override public Stream<Pair<TagKey<V>, List<V>>> m_203612_() {
        return tags.entrySet().stream().map(e -> Pair.of(e.getKey(), List.copyOf(e.getValue())));
    }
}
