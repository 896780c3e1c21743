// Stand-in for Forge's ForgeRegistries (net.minecraftforge.registries): the item and menu-type registries.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Registries.f_256913_, () -> Items.f_41852_);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>(
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "menu")), () -> null);

    static {
        // The vanilla items register themselves in Items' static init; make sure it has run.
        try {
            Class.forName(Items.class.getName(), true, ForgeRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private ForgeRegistries() {}
}
