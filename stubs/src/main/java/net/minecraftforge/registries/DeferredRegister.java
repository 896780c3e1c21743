// Stand-in for Forge's DeferredRegister (net.minecraftforge.registries): entries registered when RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modid;
    private final List<RegistryObject<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = (ForgeRegistry<T>) registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (registered) throw new IllegalStateException("Cannot add " + name + " after registration ran");
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<? extends T> e : entries)
            if (e.id().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        RegistryObject<I> obj = new RegistryObject<>(id, sup);
        entries.add(obj);
        return obj;
    }

    /** On the bus's RegisterEvent, puts every queued entry into its registry (once). */
    public void register(IEventBus bus) {
        // This listener fills the registry on the first RegisterEvent of any kind; Forge's own
        // acts only on the event for its registry's key.
        bus.addListener(RegisterEvent.class, event -> {
            if (registered) return;
            registered = true;
            for (RegistryObject<? extends T> e : entries) registry.register(e.id(), e.get());
        });
    }
}
