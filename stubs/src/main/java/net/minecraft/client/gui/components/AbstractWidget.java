// Stand-in for Minecraft's AbstractWidget (net.minecraft.client.gui.components): position, size, label, flags, input defaults.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int f_93618_;
    protected int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected boolean f_93622_;
    private boolean focused;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public int m_5711_() { return f_93618_; }
    public void m_93674_(int width) { this.f_93618_ = width; }
    public void setHeight(int height) { this.f_93619_ = height; }
    // Host-internal.
    public int getHeight() { return f_93619_; }

    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }

    public boolean m_198029_() { return f_93622_ || focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public boolean m_93696_() { return focused; }
    // Host-internal: hovered as of the last render.
    public boolean isHovered() { return f_93622_; }

    // Draws the widget when visible, after refreshing "hovered" from the mouse position.
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(gfx, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick);

    // isMouseOver: only an active, visible widget is under the mouse.
    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    // mouseClicked: a left click on an active, visible widget runs onClick.
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !m_5953_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    // onClick.
    public void m_5716_(double mx, double my) {
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean m_5534_(char c, int modifiers) { return false; }
    public boolean m_6050_(double mx, double my, double delta) { return false; }

    // Host-internal: whether Tab/arrow navigation may focus this widget.
    public boolean canTakeFocus() {
        return f_93623_ && f_93624_;
    }
}
