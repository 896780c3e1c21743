// Stand-in for Minecraft's AbstractContainerScreen (net.minecraft.client.gui.screens.inventory): a screen over a menu with slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97731_;
    protected final T f_97732_;
    protected int f_97735_;
    protected int f_97736_;
    private Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_97731_ = f_97727_ - 94;
    }

    // Host-internal accessors.
    public T getMenu() { return f_97732_; }
    public int leftPos() { return f_97735_; }
    public int topPos() { return f_97736_; }
    public int imageWidth() { return f_97726_; }
    public int imageHeight() { return f_97727_; }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY);

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_7286_(gfx, partialTick, mouseX, mouseY);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        hoveredSlot = null;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            gfx.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
            if (isHovering(slot, mouseX, mouseY)) hoveredSlot = slot;
        }
        m_280003_(gfx, mouseX, mouseY);
        gfx.m_280168_().m_85849_();
        ItemStack carried = carried();
        if (!carried.m_41619_()) gfx.m_280480_(carried, mouseX - 8, mouseY - 8);
    }

    // Default labels: the title and the inventory caption (all three mod screens override this).
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280614_(f_96547_, f_96539_, 8, 6, 0xFF404040, false);
        gfx.m_280056_(f_96547_, "Inventory", 8, f_97731_, 0xFF404040, false);
    }

    protected void m_280072_(GuiGraphics gfx, int mouseX, int mouseY) {
        if (carried().m_41619_() && hoveredSlot != null && slotHasItem(hoveredSlot)) {
            gfx.m_280153_(f_96547_, hoveredSlot.m_7993_(), mouseX, mouseY);
        }
    }

    // tick: runs containerTick while the local player exists.
    @Override
    public final void m_86600_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) m_181908_();
    }

    protected void m_181908_() {
    }

    // removed: the client's copy of the menu is told it closed.
    @Override
    public void m_7861_() {
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        if (f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) m_7379_();
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot slot = slotAt(mouseX, mouseY);
        if (slot != null && button == 0) clickSlot(f_97732_.f_38839_.indexOf(slot), m_96638_());
        return true;
    }

    @Override
    public void m_7379_() {
        ServerPlayer sp = f_96541_.serverPlayer;
        if (sp != null && sp.f_36096_ != null) sp.closeContainer();
        super.m_7379_();
    }

    private boolean isHovering(Slot slot, double mx, double my) {
        double x = mx - f_97735_;
        double y = my - f_97736_;
        return x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17;
    }

    // Host-internal: the active slot under a screen position, or null.
    public Slot slotAt(double mx, double my) {
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6659_() && isHovering(slot, mx, my)) return slot;
        }
        return null;
    }

    private static boolean slotHasItem(Slot slot) {
        return !slot.m_7993_().m_41619_();
    }

    // The server's menu, when it is the counterpart of this screen's menu.
    private AbstractContainerMenu serverMenu() {
        ServerPlayer sp = f_96541_ == null ? null : f_96541_.serverPlayer;
        if (sp == null || sp.f_36096_ == null) return null;
        AbstractContainerMenu m = sp.f_36096_;
        return m.f_38839_.size() == f_97732_.f_38839_.size() ? m : null;
    }

    // Host-internal: the stack carried on the cursor (held by the server's menu).
    public ItemStack carried() {
        AbstractContainerMenu m = serverMenu();
        return m == null ? ItemStack.f_41583_ : m.getCarried();
    }

    // Host-internal: a click on menu slot index goes to the server's menu, then the client copy is refreshed.
    public void clickSlot(int index, boolean shift) {
        AbstractContainerMenu m = serverMenu();
        if (m == null || index < 0 || index >= m.f_38839_.size()) return;
        m.clickSlot(index, shift, f_96541_.serverPlayer);
        syncFromServer();
    }

    // Host-internal: copy every slot's stack from the server's menu into the client's menu.
    public void syncFromServer() {
        AbstractContainerMenu m = serverMenu();
        if (m == null || m == f_97732_) return;
        for (int i = 0; i < m.f_38839_.size(); i++) {
            f_97732_.f_38839_.get(i).m_5852_(m.f_38839_.get(i).m_7993_().m_41777_());
        }
    }
}
