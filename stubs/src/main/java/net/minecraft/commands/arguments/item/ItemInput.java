// Stand-in for Minecraft's ItemInput (net.minecraft.commands.arguments.item): a parsed item id.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;

    public ItemInput(Item item) {
        this.item = item;
    }

    public ItemStack m_120980_(int count, boolean allowOversized) throws CommandSyntaxException {
        // The input carries no NBT, so none is copied onto the stack, unlike Minecraft.
        ItemStack stack = new ItemStack(item, count);
        if (!allowOversized && count > stack.m_41741_()) {
            throw new CommandSyntaxException(stack.m_41786_().getString() + " can only stack up to " + stack.m_41741_());
        }
        return stack;
    }
}
