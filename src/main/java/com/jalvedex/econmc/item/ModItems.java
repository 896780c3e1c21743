/*
 * Registers the mod's items under the "econmc" namespace through a deferred register; the voucher
 * entry's supplier builds a VoucherItem when the register runs it.
 */
package com.jalvedex.econmc.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "econmc");

    public static final RegistryObject<Item> VOUCHER = ITEMS.register("voucher",
            () -> new VoucherItem(new Item.Properties().m_41487_(64))
    );
}
