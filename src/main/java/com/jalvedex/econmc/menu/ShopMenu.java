/*
 * Defines a container menu that adds no slots of its own and takes its type from ModMenus; the
 * buffer-based constructor delegates to the access-based one, passing a fixed ContainerLevelAccess
 * constant in place of any supplied access.
 */
package com.jalvedex.econmc.menu;

import com.jalvedex.econmc.init.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ShopMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;

    // Client-side constructor; the extra data buffer is accepted but ignored.
    public ShopMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        this(containerId, inv, ContainerLevelAccess.f_39287_);
    }

    public ShopMenu(int containerId, Inventory inv, ContainerLevelAccess access) {
        super(ModMenus.SHOP_MENU.get(), containerId);
        this.access = access;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always allow.
        return true;
    }

    /**
     * Returns the same ItemStack constant for every slot index, so this override performs no item
     * movement itself.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
