// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): items and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class BuiltInRegistries {
    /** The same registry as ForgeRegistries.ITEMS. */
    public static final DefaultedRegistry<Item> f_257033_ = (ForgeRegistry<Item>) ForgeRegistries.ITEMS;
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = entityTypes();

    private BuiltInRegistries() {}

    private static DefaultedRegistry<EntityType<?>> entityTypes() {
        // There are only six types here, with the player as the default; Minecraft's registry
        // holds every type and defaults to pig.
        ForgeRegistry<EntityType<?>> reg = new ForgeRegistry<>(
                ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "entity_type")), () -> EntityType.PLAYER);
        for (EntityType<?> type : new EntityType<?>[] {EntityType.PLAYER, EntityType.ZOMBIE, EntityType.SKELETON,
                EntityType.CREEPER, EntityType.COW, EntityType.ENDER_DRAGON}) {
            reg.register(type.getId(), type);
        }
        return reg;
    }
}
