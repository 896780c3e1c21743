// Stand-in host: drives the local client's open screen from the console (clicks, typing, keys, scrolling, ticks) and prints it.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class ScreenDriver {
    // Where the mouse is: the last click or scroll position (nothing is hovered before the first).
    private static int mouseX = -1;
    private static int mouseY = -1;

    private ScreenDriver() {}

    private static Minecraft mc() {
        return Minecraft.m_91087_();
    }

    private static void say(String text) {
        Console.show(mc().localName(), text);
    }

    private static Screen open() {
        Screen s = mc().f_91080_;
        if (s == null) say("(no screen open)");
        return s;
    }

    // One frame: bring the client's menu in step with the server's, then render (screens lay out and refresh hover while rendering).
    private static GuiGraphics frame() {
        Screen s = mc().f_91080_;
        if (s == null) return null;
        if (s instanceof AbstractContainerScreen<?> acs) acs.syncFromServer();
        // In the real game the client's menu is updated by network packets; this stub calls a sync
        // method on the container screen once per frame instead.
        GuiGraphics g = new GuiGraphics();
        // The real GuiGraphics has no no-argument constructor and draws to the game window. This
        // stub instead keeps a list of what was drawn, which screen() reads back through drawn().
        s.m_88315_(g, mouseX, mouseY, 0f);
        return g;
    }

    private static String label(AbstractWidget w) {
        Component c = w.m_6035_();
        return c == null ? "" : c.getString();
    }

    private static String color(int argb) {
        return (argb >>> 24) == 0xFF ? String.format("#%06X", argb & 0xFFFFFF) : String.format("#%08X", argb);
    }

    private static String scale(float s) {
        return s == 1f ? "" : String.format(Locale.ROOT, " x%.2f", s);
    }

    private static String kind(Object o) {
        Class<?> c = o.getClass();
        while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
        return c.getSimpleName();
    }

    public static void screen() {
        Screen s = open();
        if (s == null) return;
        frame();
        GuiGraphics g = frame();
        if (mc().f_91080_ != s) {
            screen();
            return;
        }
        String head = "screen " + kind(s) + " \"" + (s.getTitle() == null ? "" : s.getTitle().getString()) + "\" window "
                + s.f_96543_ + "x" + s.f_96544_;
        if (s instanceof AbstractContainerScreen<?> acs) {
            head += " panel " + acs.leftPos() + "," + acs.topPos() + " " + acs.imageWidth() + "x" + acs.imageHeight();
        }
        say(head + " mouse " + mouseX + "," + mouseY);

        List<GuiGraphics.Drawn> drawn = new ArrayList<>();
        List<GuiGraphics.Tooltip> tips = new ArrayList<>();
        for (GuiGraphics.Drawn d : g.drawn()) {
            if (d instanceof GuiGraphics.Tooltip t) tips.add(t);
            else if (!(d instanceof GuiGraphics.Fill)) drawn.add(d);
        }
        drawn.sort(Comparator.comparingInt(ScreenDriver::yOf).thenComparingInt(ScreenDriver::xOf));
        for (GuiGraphics.Drawn d : drawn) {
            if (d instanceof GuiGraphics.Text t) {
                say("  text " + t.x() + "," + t.y() + " \"" + t.text() + "\" " + color(t.color()) + scale(t.scale()));
            } else if (d instanceof GuiGraphics.Item i) {
                say("  item " + i.x() + "," + i.y() + " " + i.count() + " x " + i.name() + " (" + i.id() + ")" + scale(i.scale()));
            }
        }
        for (GuiGraphics.Tooltip t : tips) say("  tooltip " + t.x() + "," + t.y() + " \"" + t.text() + "\"");

        List<AbstractWidget> ws = s.widgets();
        for (int i = 0; i < ws.size(); i++) {
            AbstractWidget w = ws.get(i);
            StringBuilder b = new StringBuilder("  widget #").append(i).append(' ').append(kind(w)).append(" \"").append(label(w))
                    .append("\" at ").append(w.m_252754_()).append(',').append(w.m_252907_()).append(' ')
                    .append(w.m_5711_()).append('x').append(w.getHeight())
                    .append(w.f_93624_ ? " visible" : " hidden").append(w.f_93623_ ? " active" : " inactive");
            if (w.isHovered()) b.append(" hovered");
            if (w.m_93696_()) b.append(" focused");
            if (w instanceof EditBox e) {
                b.append(" value \"").append(e.m_94155_()).append("\" cursor ").append(e.getCursor()).append(" max ").append(e.getMaxLength());
                if (!e.isEditable()) b.append(" not-editable");
                if (e.getHint() != null) b.append(" hint \"").append(e.getHint().getString()).append('"');
            }
            say(b.toString());
        }

        if (s instanceof AbstractContainerScreen<?> acs) printSlots(acs);
    }

    private static int yOf(GuiGraphics.Drawn d) {
        return d instanceof GuiGraphics.Text t ? t.y() : d instanceof GuiGraphics.Item i ? i.y() : 0;
    }

    private static int xOf(GuiGraphics.Drawn d) {
        return d instanceof GuiGraphics.Text t ? t.x() : d instanceof GuiGraphics.Item i ? i.x() : 0;
    }

    private static void printSlots(AbstractContainerScreen<?> acs) {
        List<Slot> slots = acs.getMenu().f_38839_;
        if (slots.isEmpty()) return;
        List<Integer> empty = new ArrayList<>();
        int inactive = 0;
        say("  slots " + slots.size() + ":");
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (!slot.m_6659_()) inactive++;
            ItemStack st = slot.m_7993_();
            if (st.m_41619_()) {
                empty.add(i);
                continue;
            }
            say("  slot " + i + " at " + (acs.leftPos() + slot.f_40220_) + "," + (acs.topPos() + slot.f_40221_) + ": "
                    + st.m_41613_() + " x " + st.m_41786_().getString() + " (" + GuiGraphics.itemId(st) + ")"
                    + (slot.m_6659_() ? "" : " inactive"));
        }
        if (!empty.isEmpty()) say("  empty slots: " + ranges(empty));
        if (inactive > 0) say("  inactive slots: " + inactive);
        ItemStack carried = acs.carried();
        if (!carried.m_41619_()) {
            say("  carried: " + carried.m_41613_() + " x " + carried.m_41786_().getString() + " (" + GuiGraphics.itemId(carried) + ")");
        }
    }

    private static String ranges(List<Integer> xs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < xs.size(); ) {
            int j = i;
            while (j + 1 < xs.size() && xs.get(j + 1) == xs.get(j) + 1) j++;
            if (b.length() > 0) b.append(", ");
            b.append(xs.get(i));
            if (j > i) b.append('-').append(xs.get(j));
            i = j + 1;
        }
        return b.toString();
    }

    private static void withModifiers(boolean shift, boolean ctrl, Runnable r) {
        // The real Screen has no setter for shift or ctrl; it reads the keyboard state from the
        // game window. This stub takes the modifier state from this call, so it is reset in the
        // finally block.
        Screen.setModifiers(shift, ctrl);
        try {
            r.run();
        } finally {
            Screen.setModifiers(false, false);
        }
    }

    public static void click(int x, int y, String mod) {
        Screen s = open();
        if (s == null) return;
        mouseX = x;
        mouseY = y;
        frame();
        s = mc().f_91080_;
        if (s == null) return;
        String what = describeAt(s, x, y);
        say("(click) " + x + "," + y + (mod == null ? "" : " " + mod) + what);
        Screen target = s;
        withModifiers("shift".equals(mod), "ctrl".equals(mod), () -> target.m_6375_(x, y, 0));
        frame();
    }

    private static String describeAt(Screen s, int x, int y) {
        for (AbstractWidget w : s.widgets()) {
            if (w.f_93624_ && x >= w.m_252754_() && y >= w.m_252907_() && x < w.m_252754_() + w.m_5711_()
                    && y < w.m_252907_() + w.getHeight()) {
                return " on " + kind(w) + " \"" + label(w) + "\"" + (w.f_93623_ ? "" : " (inactive)");
            }
        }
        if (s instanceof AbstractContainerScreen<?> acs) {
            Slot slot = acs.slotAt(x, y);
            if (slot != null) return " on slot " + acs.getMenu().f_38839_.indexOf(slot);
        }
        return "";
    }

    public static void click(String label, String mod) {
        Screen s = open();
        if (s == null) return;
        frame();
        s = mc().f_91080_;
        if (s == null) return;
        AbstractWidget found = null;
        for (AbstractWidget w : s.widgets()) {
            if (w.f_93624_ && label(w).equals(label)) {
                found = w;
                break;
            }
        }
        if (found == null) {
            for (AbstractWidget w : s.widgets()) {
                if (w.f_93624_ && label(w).equalsIgnoreCase(label)) {
                    found = w;
                    break;
                }
            }
        }
        if (found == null && !stripIcon(label).isEmpty()) {
            // Last try: ignore a leading icon glyph, so "Create Group" finds "\u2726 Create Group".
            // A label of glyphs only ("\u2191") strips to nothing and must not match other glyph-only widgets.
            for (AbstractWidget w : s.widgets()) {
                if (w.f_93624_ && stripIcon(label(w)).equalsIgnoreCase(stripIcon(label))) {
                    found = w;
                    break;
                }
            }
        }
        if (found == null) {
            say("(no visible widget \"" + label + "\")");
            return;
        }
        click(found.m_252754_() + found.m_5711_() / 2, found.m_252907_() + found.getHeight() / 2, mod);
    }

    private static String stripIcon(String s) {
        int i = 0;
        while (i < s.length() && !Character.isLetterOrDigit(s.charAt(i))) i++;
        return s.substring(i).trim();
    }

    public static void type(String text) {
        if (open() == null) return;
        frame();
        for (char c : text.toCharArray()) {
            Screen s = mc().f_91080_;
            if (s == null) return;
            s.m_5534_(c, 0);
            frame();
        }
    }

    // Key names: enter, backspace, escape, tab, up, down (also left, right, home, end, delete, space, a letter or digit,
    // or a GLFW code), optionally prefixed by "shift+" and/or "ctrl+".
    public static void key(String name) {
        Screen s = open();
        if (s == null) return;
        String k = name.toLowerCase(Locale.ROOT).trim();
        boolean shift = false;
        boolean ctrl = false;
        while (k.startsWith("shift+") || k.startsWith("ctrl+")) {
            if (k.startsWith("shift+")) {
                shift = true;
                k = k.substring(6);
            } else {
                ctrl = true;
                k = k.substring(5);
            }
        }
        int code = keyCode(k);
        if (code < 0) {
            say("(unknown key " + name + ")");
            return;
        }
        int mods = (shift ? GLFW.GLFW_MOD_SHIFT : 0) | (ctrl ? GLFW.GLFW_MOD_CONTROL : 0);
        frame();
        Screen target = mc().f_91080_;
        if (target == null) return;
        withModifiers(shift, ctrl, () -> target.m_7933_(code, 0, mods));
        frame();
    }

    private static int keyCode(String k) {
        switch (k) {
            case "enter": return GLFW.GLFW_KEY_ENTER;
            case "backspace": return GLFW.GLFW_KEY_BACKSPACE;
            case "escape", "esc": return GLFW.GLFW_KEY_ESCAPE;
            case "tab": return GLFW.GLFW_KEY_TAB;
            case "up": return GLFW.GLFW_KEY_UP;
            case "down": return GLFW.GLFW_KEY_DOWN;
            case "left": return GLFW.GLFW_KEY_LEFT;
            case "right": return GLFW.GLFW_KEY_RIGHT;
            case "home": return GLFW.GLFW_KEY_HOME;
            case "end": return GLFW.GLFW_KEY_END;
            case "delete": return GLFW.GLFW_KEY_DELETE;
            case "space": return GLFW.GLFW_KEY_SPACE;
            default: break;
        }
        if (k.length() == 1) {
            char c = k.charAt(0);
            if (c >= 'a' && c <= 'z') return GLFW.GLFW_KEY_A + (c - 'a');
            if (c >= '0' && c <= '9') return GLFW.GLFW_KEY_0 + (c - '0');
        }
        try {
            return Integer.parseInt(k);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void scroll(int x, int y, double delta) {
        Screen s = open();
        if (s == null) return;
        mouseX = x;
        mouseY = y;
        frame();
        Screen target = mc().f_91080_;
        if (target == null) return;
        target.m_6050_(x, y, delta);
        frame();
    }

    // Clicks menu slot index where it is drawn (as a player would), with shift for a quick move.
    public static void slot(int index, boolean shift) {
        Screen s = open();
        if (s == null) return;
        if (!(s instanceof AbstractContainerScreen<?> acs)) {
            say("(the open screen has no slots)");
            return;
        }
        List<Slot> slots = acs.getMenu().f_38839_;
        if (index < 0 || index >= slots.size()) {
            say("(no slot " + index + "; the menu has " + slots.size() + ")");
            return;
        }
        Slot slot = slots.get(index);
        if (!slot.m_6659_()) {
            say("(slot " + index + " is not active)");
            return;
        }
        click(acs.leftPos() + slot.f_40220_ + 8, acs.topPos() + slot.f_40221_ + 8, shift ? "shift" : null);
    }

    public static void close() {
        Screen s = open();
        if (s == null) return;
        s.m_7379_();
        if (mc().f_91080_ != null) frame();
    }

    // Once per game tick: the open screen's tick, then a frame.
    public static void tick() {
        Screen s = mc().f_91080_;
        if (s == null) return;
        s.m_86600_();
        frame();
    }
}
