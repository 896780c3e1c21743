// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): an online player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import standin.Console;
import standin.Hooks;

public class ServerPlayer extends Player {
    /** Container-slot number used for the offhand in saved data (as vanilla). */
    private static final int OFFHAND_SLOT = 150;

    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server.m_129783_(), profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection(this));
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** This player as a command source: permission 4 for ops, else 0. */
    public CommandSourceStack createCommandSourceStack() {
        // Every op gets 4 here; Minecraft uses the op's configured permission level.
        int permission = f_8924_.m_6846_().isOp(m_20148_()) ? 4 : 0;
        return new CommandSourceStack(f_8924_, this, m_36316_().getName(), permission);
    }

    public void m_213846_(Component message) {
        // Prints to the console instead of sending a chat packet to the client.
        Console.show(m_36316_().getName(), message.getString());
    }

    /** Opens the provider's menu (closing any open one) and tells the host. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (f_36096_ != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        // Notifies Hooks where Minecraft would send an open-screen packet to the client.
        Hooks.menuOpened.accept(this, menu, provider.m_5446_());
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (f_36096_ == null) return;
        f_36096_.m_6877_(this);
        f_36096_ = null;
        Hooks.menuClosed.accept(this);
    }

    /** Writes "Inventory" (items with "Slot": 0-35, 150 = offhand), "SelectedItemSlot" and "ForgeData". */
    public void saveData(CompoundTag tag) {
        // Armour slots (100-103 in Minecraft's saves) are not written, and "Slot" is an int where
        // Minecraft writes a byte.
        Inventory inv = m_150109_();
        ListTag items = new ListTag();
        for (int i = 0; i < inv.f_35974_.size(); i++) saveSlot(items, i, inv.f_35974_.get(i));
        saveSlot(items, OFFHAND_SLOT, inv.f_35976_.get(0));
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inv.selected);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
    }

    private static void saveSlot(ListTag items, int slot, ItemStack stack) {
        if (stack.m_41619_()) return;
        CompoundTag item = new CompoundTag();
        item.m_128405_("Slot", slot);
        items.add(stack.m_41739_(item));
    }

    public void loadData(CompoundTag tag) {
        Inventory inv = m_150109_();
        inv.m_6211_();
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            int slot = item.m_128451_("Slot");
            List<ItemStack> list = slot == OFFHAND_SLOT ? inv.f_35976_ : inv.f_35974_;
            int index = slot == OFFHAND_SLOT ? 0 : slot;
            if (index >= 0 && index < list.size()) list.set(index, ItemStack.m_41712_(item));
        }
        // Clamped to 0-8; Minecraft's player loading takes the stored int as it is.
        inv.selected = Math.max(0, Math.min(8, tag.m_128451_("SelectedItemSlot")));
        persistentData = tag.m_128469_("ForgeData").m_6426_();
    }
}
