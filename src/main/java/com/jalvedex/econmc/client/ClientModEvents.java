/*
 * Runs only on the client: at client setup, each mod menu type from ModMenus is paired with its
 * screen constructor before any menu opens.
 */
package com.jalvedex.econmc.client;

import com.jalvedex.econmc.EconMC;
import com.jalvedex.econmc.client.screen.GroupScreen;
import com.jalvedex.econmc.client.screen.ListingCreatorScreen;
import com.jalvedex.econmc.client.screen.ShopScreen;
import com.jalvedex.econmc.init.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Binds the three screens to their menu types on the client, so a menu the server opens shows its
 * screen.
 */
@Mod.EventBusSubscriber(modid = EconMC.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * The class only holds a static event handler, so it is never instantiated.
     */
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent e) {
        // enqueueWork defers the registrations to the main thread, because setup event handlers
        // can run in parallel with other mods' handlers.
        e.enqueueWork(() -> {
            MenuScreens.m_96206_(ModMenus.SHOP_MENU.get(), ShopScreen::new);
            MenuScreens.m_96206_(ModMenus.GROUP_MENU.get(), GroupScreen::new);
            MenuScreens.m_96206_(ModMenus.LISTING_CREATOR_MENU.get(), ListingCreatorScreen::new);
        });
    }
}
