// Stand-in for Minecraft's EntityType (net.minecraft.world.entity): the kind of an entity, with its id.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class EntityType<T> {
    public static final EntityType<?> PLAYER = new EntityType<>("player");
    public static final EntityType<?> ZOMBIE = new EntityType<>("zombie");
    public static final EntityType<?> SKELETON = new EntityType<>("skeleton");
    public static final EntityType<?> CREEPER = new EntityType<>("creeper");
    public static final EntityType<?> COW = new EntityType<>("cow");
    public static final EntityType<?> ENDER_DRAGON = new EntityType<>("ender_dragon");

    private final ResourceLocation id;

    private EntityType(String path) {
        this.id = new ResourceLocation("minecraft", path);
    }

    public ResourceLocation getId() { return id; }

    /** Name shown for the type: the id path in title case ("ender_dragon" -> "Ender Dragon"). */
    public Component getDescription() {
        StringBuilder sb = new StringBuilder();
        for (String word : id.getPath().split("[_/]")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(sb.toString());
    }

    @Override public String toString() { return id.toString(); }
}
