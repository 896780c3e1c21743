/*
 * Defines a menu of the group menu type that has no slots. The buffer constructor ignores its
 * buffer and passes ContainerLevelAccess.f_39287_ to the main constructor, which stores the
 * access. The first override returns true for every player, and the second returns an empty stack
 * for any index.
 */
package com.jalvedex.econmc.menu;

import com.jalvedex.econmc.init.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public class GroupMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;

    public GroupMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        this(containerId, inv, ContainerLevelAccess.f_39287_);
    }

    public GroupMenu(int containerId, Inventory inv, ContainerLevelAccess access) {
        super(ModMenus.GROUP_MENU.get(), containerId);
        this.access = access;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
