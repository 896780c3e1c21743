// Stand-in for Minecraft's Items (net.minecraft.world.item): the vanilla items the stand-in knows, and their tags.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Only eleven items exist here, far fewer than in Minecraft's Items.
 */
public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42614_ = register("writable_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42009_ = register("chest", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new Item(new Item.Properties()));
    public static final Item DIRT = register("dirt", new Item(new Item.Properties()));
    public static final Item OAK_LOG = register("oak_log", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));

    static {
        // Tags are fixed in code here, whereas Minecraft loads item tags from data pack JSON files
        // when resources load.
        ForgeRegistry<Item> reg = (ForgeRegistry<Item>) ForgeRegistries.ITEMS;
        reg.addTag(new ResourceLocation("minecraft", "logs"), OAK_LOG);
        reg.addTag(new ResourceLocation("minecraft", "dirt"), DIRT);
        reg.addTag(new ResourceLocation("forge", "gems"), DIAMOND, EMERALD);
        reg.addTag(new ResourceLocation("forge", "ingots"), IRON_INGOT);
        reg.addTag(new ResourceLocation("forge", "nuggets"), GOLD_NUGGET);
        reg.addTag(new ResourceLocation("forge", "crops"), WHEAT);
        reg.addTag(new ResourceLocation("forge", "stone"), STONE);
    }

    private Items() {}

    private static Item register(String path, Item item) {
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
