// Stand-in for Minecraft's EditBox (net.minecraft.client.gui.components): a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    /**
     * One static string stands in for the system clipboard that the game uses, and every box in
     * this stub shares it.
     */
    private static String clipboard = "";

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private int cursor;
    private int highlight;
    private int displayPos;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            fireChanged();
        }
    }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_257771_(Component hint) { this.hint = hint; }
    public String m_94155_() { return value; }

    // Blinking cursor only; nothing to do.
    public void m_94120_() {
    }

    public void m_94144_(String text) {
        if (text == null || !filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        highlight = cursor;
        fireChanged();
    }

    public void m_94196_(int pos) { cursor = clamp(pos); }
    public void m_94208_(int pos) { highlight = clamp(pos); }

    // Host-internal getters.
    public int getCursor() { return cursor; }
    public int getMaxLength() { return maxLength; }
    public boolean isEditable() { return editable; }
    public Component getHint() { return hint; }

    private int clamp(int pos) {
        return Math.max(0, Math.min(value.length(), pos));
    }

    private void fireChanged() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    private static boolean allowedChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canConsumeInput() || !allowedChar(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean ctrl = Screen.m_96637_();
        boolean shift = Screen.m_96638_();
        // Alt is not checked here, while the game's select-all, copy, paste and cut shortcuts need
        // Alt to be up.
        if (ctrl && !shift && key == GLFW.GLFW_KEY_A) {
            cursor = value.length();
            highlight = 0;
            return true;
        }
        if (ctrl && !shift && key == GLFW.GLFW_KEY_C) {
            clipboard = selected();
            return true;
        }
        if (ctrl && !shift && key == GLFW.GLFW_KEY_V) {
            insertText(clipboard);
            return true;
        }
        if (ctrl && !shift && key == GLFW.GLFW_KEY_X) {
            clipboard = selected();
            insertText("");
            return true;
        }
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteText(-1, ctrl);
            case GLFW.GLFW_KEY_DELETE -> deleteText(1, ctrl);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(ctrl ? wordPosition(1) : cursor + 1, shift);
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(ctrl ? wordPosition(-1) : cursor - 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorTo(0, shift);
            case GLFW.GLFW_KEY_END -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    private String selected() {
        return value.substring(Math.min(cursor, highlight), Math.max(cursor, highlight));
    }

    // Replaces the selection with text, within maxLength and the filter; fires the responder.
    private void insertText(String text) {
        int start = Math.min(cursor, highlight);
        int end = Math.max(cursor, highlight);
        StringBuilder ins = new StringBuilder();
        for (char c : text.toCharArray()) if (allowedChar(c)) ins.append(c);
        int room = maxLength - value.length() + (end - start);
        if (ins.length() > room) ins.setLength(Math.max(0, room));
        String s = new StringBuilder(value).replace(start, end, ins.toString()).toString();
        if (!filter.test(s)) return;
        value = s;
        cursor = start + ins.length();
        highlight = cursor;
        fireChanged();
    }

    private void deleteText(int dir, boolean words) {
        if (!editable) return;
        if (cursor != highlight) {
            insertText("");
            return;
        }
        int other = clamp(words ? wordPosition(dir) : cursor + dir);
        int start = Math.min(cursor, other);
        int end = Math.max(cursor, other);
        if (start == end) return;
        String s = value.substring(0, start) + value.substring(end);
        if (!filter.test(s)) return;
        value = s;
        cursor = start;
        highlight = start;
        fireChanged();
    }

    // Moving the cursor counts as a change, as in vanilla 1.20.1.
    private void moveCursorTo(int pos, boolean keepSelection) {
        cursor = clamp(pos);
        if (!keepSelection) highlight = cursor;
        fireChanged();
    }

    private int wordPosition(int dir) {
        int i = cursor;
        if (dir > 0) {
            while (i < value.length() && value.charAt(i) != ' ') i++;
            while (i < value.length() && value.charAt(i) == ' ') i++;
        } else {
            while (i > 0 && value.charAt(i - 1) == ' ') i--;
            while (i > 0 && value.charAt(i - 1) != ' ') i--;
        }
        return i;
    }

    private int innerWidth() {
        return bordered ? f_93618_ - 8 : f_93618_;
    }

    // A click puts the cursor under the mouse.
    @Override
    public void m_5716_(double mx, double my) {
        int rel = (int) Math.floor(mx) - m_252754_() - (bordered ? 4 : 0);
        String shown = font.m_92834_(value.substring(Math.min(displayPos, value.length())), innerWidth());
        moveCursorTo(font.m_92834_(shown, rel).length() + displayPos, false);
    }

    // Draws the visible part of the value (or the hint when empty and unfocused) at (x+4, y+(h-8)/2).
    @Override
    protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            gfx.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            gfx.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        if (displayPos > value.length()) displayPos = value.length();
        // This stub settles scrolling only while drawing, while the game moves displayPos as the
        // cursor moves, so a click before the first draw reads a stale displayPos.
        if (cursor < displayPos) displayPos = cursor;
        while (font.m_92895_(value.substring(displayPos, cursor)) > innerWidth()) displayPos++;
        int tx = x + 4;
        int ty = y + (f_93619_ - 8) / 2;
        // Unlike the game, this stub draws no cursor, selection highlight or suggestion text.
        if (!value.isEmpty()) {
            gfx.m_280056_(font, font.m_92834_(value.substring(displayPos), innerWidth()), tx, ty,
                    editable ? 0xFFE0E0E0 : 0xFF707070, true);
        } else if (hint != null && !m_93696_()) {
            gfx.m_280614_(font, hint, tx, ty, 0xFF707070, false);
        }
    }

    @Override
    public boolean canTakeFocus() {
        return super.canTakeFocus() && editable;
    }
}
