// Stand-in for Minecraft's Item (net.minecraft.world.item): a kind of item; its id comes from the item registry.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public int getMaxStackSize() { return maxStackSize; }

    /** Use in hand; a plain item does nothing with it. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Returns a failed holder; the real Item passes, or starts eating when the item is edible.
        return InteractionResultHolder.m_19100_(player.m_21120_(hand));
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public Holder<Item> m_204114_() {
        return BuiltInRegistries.f_257033_.m_263177_(this);
    }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id != null ? id.toString() : "unregistered " + getClass().getSimpleName();
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties() {}

        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }
    }
}
