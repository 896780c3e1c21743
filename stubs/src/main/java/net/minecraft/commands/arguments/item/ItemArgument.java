// Stand-in for Minecraft's ItemArgument (net.minecraft.commands.arguments.item): an item id, "ns:path" or "path".
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemArgument implements ArgumentType<ItemInput> {
    private ItemArgument() {
    }

    /**
     * The context is ignored here; Minecraft resolves items through its registry lookup.
     */
    public static ItemArgument m_235279_(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static <S> ItemInput m_120963_(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        StringBuilder id = new StringBuilder();
        while (reader.canRead() && isIdChar(reader.peek())) {
            id.append(reader.peek());
            reader.skip();
        }
        ResourceLocation location = ResourceLocation.m_135820_(id.toString());
        Item item = location == null ? null : BuiltInRegistries.f_257033_.m_7745_(location);
        // An unknown id gives the registry's default (air), whose key differs from the id asked for.
        if (item == null || !location.equals(BuiltInRegistries.f_257033_.m_7981_(item))) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + (location == null ? id : location) + "'");
        }
        // No NBT block after the id is read, unlike Minecraft's ItemArgument, which accepts one.
        return new ItemInput(item);
    }

    private static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
