// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player): 36 slots (0-8 hotbar) and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** As a Container: indexes 0-35 are f_35974_, 36 is the offhand (there is no armour here). */
public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = emptyList(36);
    public final List<ItemStack> f_35976_ = emptyList(1);
    /** Selected hotbar slot, 0-8. */
    public int selected;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks); // fixed size, mutable
    }

    /** Adds the stack, first onto matching stacks (selected slot, offhand, then 0-35), then into empty slots;
     * the stack shrinks by what fit. True iff all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int limit = Math.min(stack.m_41741_(), 64);
        mergeInto(f_35974_, selected, stack, limit);
        mergeInto(f_35976_, 0, stack, limit);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) mergeInto(f_35974_, i, stack, limit);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            int n = Math.min(stack.m_41613_(), limit);
            f_35974_.set(i, stack.m_255036_(n));
            stack.m_41774_(n);
        }
        return stack.m_41619_();
    }

    private static void mergeInto(List<ItemStack> list, int index, ItemStack stack, int limit) {
        ItemStack target = list.get(index);
        if (stack.m_41619_() || target.m_41619_() || !ItemStack.m_150942_(target, stack)) return;
        int n = Math.min(stack.m_41613_(), limit - target.m_41613_());
        if (n <= 0) return;
        target.m_41764_(target.m_41613_() + n);
        stack.m_41774_(n);
    }

    /** Adds the stack; whatever does not fit is dropped by the player. */
    public void m_150079_(ItemStack stack) {
        if (!m_36054_(stack) && !stack.m_41619_()) player.m_36176_(stack, false);
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + 1;
    }

    @Override
    public ItemStack m_8020_(int index) {
        if (index >= 0 && index < f_35974_.size()) return f_35974_.get(index);
        return index == f_35974_.size() ? f_35976_.get(0) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int index, ItemStack stack) {
        if (index >= 0 && index < f_35974_.size()) f_35974_.set(index, stack);
        else if (index == f_35974_.size()) f_35976_.set(0, stack);
    }

    @Override
    public ItemStack m_8016_(int index) {
        ItemStack stack = m_8020_(index);
        m_6836_(index, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_);
    }
}
