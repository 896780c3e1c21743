// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens): widgets, focus and input routing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    private static boolean shiftDown;
    private static boolean controlDown;

    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    // Host-internal: the modifier keys held during the next inputs.
    public static void setModifiers(boolean shift, boolean control) {
        shiftDown = shift;
        controlDown = control;
    }

    /**
     * Both flags come only from setModifiers here, unlike Minecraft, which reads the live key
     * state through GLFW.
     */
    public static boolean m_96637_() { return controlDown; }
    public static boolean m_96638_() { return shiftDown; }

    // Host-internal accessors.
    public Component getTitle() { return f_96539_; }
    public List<AbstractWidget> widgets() { return Collections.unmodifiableList(children); }
    public AbstractWidget getFocused() { return focused; }

    // init(Minecraft, width, height): called by Minecraft.setScreen.
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : children) w.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    // Dims the world behind the screen; no text.
    public void m_280273_(GuiGraphics gfx) {
        // This always dims, unlike Minecraft, which draws the dirt background when no level is
        // loaded.
        gfx.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    // tick.
    public void m_86600_() {
    }

    // removed: called when another screen (or none) replaces this one.
    public void m_7861_() {
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    // Makes w the focused child (the old one loses focus).
    protected void setFocused(AbstractWidget w) {
        if (focused != null && focused != w) focused.m_93692_(false);
        focused = w;
        if (w != null) w.m_93692_(true);
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; Minecraft first asks shouldCloseOnEsc.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) return true;
        switch (keyCode) {
            case GLFW.GLFW_KEY_TAB -> moveFocus(!m_96638_());
            // Arrow keys step through the order the widgets were added here, while Minecraft moves
            // focus by screen position.
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_LEFT -> moveFocus(false);
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_RIGHT -> moveFocus(true);
            default -> { }
        }
        return false;
    }

    // Focus the next (or previous) focusable widget in the order they were added, wrapping around.
    private void moveFocus(boolean forward) {
        List<AbstractWidget> able = new ArrayList<>();
        for (AbstractWidget w : children) if (w.canTakeFocus() || w == focused) able.add(w);
        if (able.isEmpty()) return;
        int i = focused == null ? -1 : able.indexOf(focused);
        int n = able.size();
        for (int step = 1; step <= n; step++) {
            int j = i < 0 ? (forward ? step - 1 : n - step) : Math.floorMod(i + (forward ? step : -step), n);
            AbstractWidget w = able.get(j);
            if (w != focused && w.canTakeFocus()) {
                setFocused(w);
                return;
            }
        }
    }

    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                setFocused(w);
                return true;
            }
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget w : children) {
            if (w.m_5953_(mouseX, mouseY)) return w.m_6050_(mouseX, mouseY, delta);
        }
        return false;
    }
}
