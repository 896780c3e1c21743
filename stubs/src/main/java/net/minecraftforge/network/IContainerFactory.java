// Stand-in for Forge's IContainerFactory: a menu factory that also receives the extra-data buffer.
package net.minecraftforge.network;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.Factory<T> {
}
