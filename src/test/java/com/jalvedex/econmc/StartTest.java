/*
 * Checks that a freshly started host has registered the voucher item and the shop menu, written
 * the common config file, and answers a player's balance command.
 */
package com.jalvedex.econmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jalvedex.econmc.init.ModMenus;
import com.jalvedex.econmc.item.ModItems;

import java.nio.file.Files;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Job 0: the host loads the mod; its registrations, config and commands are in place. */
class StartTest extends HostTestSupport {

    @Test
    void modLoadsWithItsRegistrationsConfigAndCommands() {
        // Looking up econmc:voucher in the item registry must return the very item ModItems holds.
        assertEquals(ModItems.VOUCHER.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("econmc", "voucher")));
        assertNotNull(ForgeRegistries.MENU_TYPES.getKey(ModMenus.SHOP_MENU.get()));
        assertEquals(true, Files.exists(dir.resolve("config/econmc-common.toml")));
        // A player who has just joined starts at $0.
        assertShown(run("join alice", "alice /bal"), "[alice] Balance: $0");
    }
}
