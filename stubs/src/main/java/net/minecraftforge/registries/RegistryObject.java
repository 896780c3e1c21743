// Stand-in for Forge's RegistryObject (net.minecraftforge.registries): a handle to a deferred entry.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    RegistryObject(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    ResourceLocation id() { return id; }

    /** The single instance: made by the supplier on first use (registration or an earlier get). */
    @Override public synchronized T get() {
        if (value == null) value = Objects.requireNonNull(factory.get(), () -> "Supplier gave null for " + id);
        return value;
    }
}
