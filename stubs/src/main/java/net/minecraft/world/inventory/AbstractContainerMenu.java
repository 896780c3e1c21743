// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory): slots, the carried stack, clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    /** The stack on the cursor. */
    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** Syncing to the client is not needed here. */
    public void m_38946_() {
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack m_7648_(Player player, int index);

    /** The menu closes: on the server the carried stack goes back to the player's inventory. */
    public void m_6877_(Player player) {
        // Gives the stack back even if the player is dead or gone, and clears it on the client
        // too; the real menu drops it in those cases and acts only for a server player.
        if (!carried.m_41619_() && !player.m_9236_().f_46443_) player.m_150109_().m_150079_(carried);
        carried = ItemStack.f_41583_;
    }

    /**
     * Ignores any slot or container limit, which the real menu checks when it places a stack into
     * a slot.
     */
    private static int limit(ItemStack stack) {
        return Math.min(64, stack.m_41741_());
    }

    /** Moves the stack into slots [start, end): onto matching stacks first, then into the first empty slot.
     * The stack shrinks by what moved; true if anything moved. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.m_7993_();
                if (target.m_41619_() || !ItemStack.m_150942_(stack, target) || !slot.m_5857_(stack)) continue;
                int n = Math.min(stack.m_41613_(), limit(stack) - target.m_41613_());
                if (n <= 0) continue;
                target.m_41764_(target.m_41613_() + n);
                stack.m_41774_(n);
                slot.m_6654_();
                moved = true;
            }
        }
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) continue;
            int n = Math.min(stack.m_41613_(), limit(stack));
            slot.m_5852_(stack.m_255036_(n));
            stack.m_41774_(n);
            moved = true;
            break;
        }
        return moved;
    }

    /** A left click on a slot, or a shift-click (quick move, repeated while it keeps moving items). */
    public void clickSlot(int slotIndex, boolean shift, Player player) {
        // Only left clicks and shift-clicks exist here; the real clicked also takes a button and a
        // ClickType, which cover right clicks, swaps, throws and drags.
        if (slotIndex < 0 || slotIndex >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotIndex);
        if (!slot.m_6659_()) return;
        if (shift) {
            if (!slot.m_8010_(player)) return;
            while (true) {
                ItemStack before = slot.m_7993_().m_41777_();
                if (m_7648_(player, slotIndex).m_41619_()) break;
                ItemStack after = slot.m_7993_();
                if (after.m_41613_() == before.m_41613_() && ItemStack.m_150942_(after, before)) break;
            }
        } else {
            click(slot, player);
        }
        m_38946_();
    }

    private void click(Slot slot, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int n = Math.min(carried.m_41613_(), limit(carried));
                slot.m_5852_(carried.m_255036_(n));
                carried.m_41774_(n);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int n = Math.min(inSlot.m_41613_(), limit(inSlot));
                carried = inSlot.m_255036_(n);
                takeFrom(slot, inSlot, n);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(inSlot, carried)) {
                    int n = Math.min(carried.m_41613_(), limit(carried) - inSlot.m_41613_());
                    if (n > 0) {
                        inSlot.m_41764_(inSlot.m_41613_() + n);
                        carried.m_41774_(n);
                        slot.m_6654_();
                    }
                } else if (carried.m_41613_() <= limit(carried)) {
                    slot.m_5852_(carried);
                    carried = inSlot;
                }
            } else if (ItemStack.m_150942_(inSlot, carried)) {
                int n = Math.min(inSlot.m_41613_(), limit(carried) - carried.m_41613_());
                if (n > 0) {
                    carried.m_41764_(carried.m_41613_() + n);
                    takeFrom(slot, inSlot, n);
                }
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    private static void takeFrom(Slot slot, ItemStack inSlot, int n) {
        inSlot.m_41774_(n);
        if (inSlot.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
    }
}
