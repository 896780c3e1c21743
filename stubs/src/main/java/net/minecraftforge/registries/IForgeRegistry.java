// Stand-in for Forge's IForgeRegistry (net.minecraftforge.registries).
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Value for the id; the registry's default value (air for items) when unknown. */
    V getValue(ResourceLocation id);

    /** Id of a registered value, null if it is not registered. */
    ResourceLocation getKey(V value);

    Collection<V> getValues();
}
