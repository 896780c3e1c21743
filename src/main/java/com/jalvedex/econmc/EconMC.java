/*
 * Forge creates this @Mod class during loading; its constructor registers the common config, then
 * menu types and items on the mod event bus, then networking.
 */
package com.jalvedex.econmc;

import com.jalvedex.econmc.config.EconMCCommonConfig;
import com.jalvedex.econmc.init.ModMenus;
import com.jalvedex.econmc.item.ModItems;
import com.jalvedex.econmc.net.ModNetworking;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(EconMC.MODID)
public class EconMC {

    public static final String MODID = "econmc";

    public EconMC() {
        // The mod bus carries the registration events that the menu and item registers hook into.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        EconMCCommonConfig.register();

        ModMenus.register(bus);
        ModItems.ITEMS.register(bus);

        ModNetworking.register();
    }
}
