/*
 * Declares three menu types in a deferred register under the econmc namespace, each built through
 * IForgeMenuType.create from the menu constructor that takes a FriendlyByteBuf. The entries exist
 * only after register has been given the mod event bus, and the menu constructors that call get on
 * these objects depend on that having happened.
 */
package com.jalvedex.econmc.init;

import com.jalvedex.econmc.menu.GroupMenu;
import com.jalvedex.econmc.menu.ListingCreatorMenu;
import com.jalvedex.econmc.menu.ShopMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES,
            "econmc");

    public static final RegistryObject<MenuType<ShopMenu>> SHOP_MENU = MENUS.register("shop_menu",
            () -> IForgeMenuType.create(ShopMenu::new));

    public static final RegistryObject<MenuType<GroupMenu>> GROUP_MENU = MENUS.register("group_menu",
            () -> IForgeMenuType.create(GroupMenu::new));

    public static final RegistryObject<MenuType<ListingCreatorMenu>> LISTING_CREATOR_MENU = MENUS.register(
            "listing_creator_menu",
            () -> IForgeMenuType.create(ListingCreatorMenu::new));

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
