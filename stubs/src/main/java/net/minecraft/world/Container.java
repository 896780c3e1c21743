// Stand-in for Minecraft's Container (net.minecraft.world): numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    /** The live stack at the index. */
    ItemStack m_8020_(int index);

    void m_6836_(int index, ItemStack stack);

    ItemStack m_8016_(int index);

    void m_6596_();

    void m_6211_();
}
