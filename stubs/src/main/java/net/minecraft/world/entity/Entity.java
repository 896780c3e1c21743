// Stand-in for Minecraft's Entity (net.minecraft.world.entity): root of the entity hierarchy.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import standin.Console;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    /**
     * Fixed at 0, 64, 0 and never changed here, unlike a real entity, which moves.
     */
    private final BlockPos position = new BlockPos(0, 64, 0);
    protected CompoundTag persistentData = new CompoundTag();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public Level m_9236_() {
        return level;
    }

    public BlockPos m_20183_() {
        return position;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Component m_7755_() {
        return type.getDescription();
    }

    /** Drops the stack at the entity's position (reported, no item entity is kept). */
    public void m_19983_(ItemStack stack) {
        if (stack.m_41619_()) return;
        Console.show(m_7755_().getString(), "(dropped) " + stack.m_41613_() + " x " + stack.m_41786_().getString());
    }

    /**
     * Only prints the sound id: volume and pitch are ignored, and no sound reaches players.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        Console.show(m_7755_().getString(), "(sound) " + sound.getLocation());
    }

    /** Forge's per-entity data: the same tag on every call. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
