// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): a component whose style and siblings change in place.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = Objects.requireNonNull(text);
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        // Only colours and BOLD take effect; other formats such as ITALIC are ignored, while
        // Minecraft applies them and RESET clears the style.
        style = format.isColor() ? style.m_131140_(format) : format == ChatFormatting.BOLD ? style.m_131136_(true) : style;
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = Objects.requireNonNull(op.apply(style));
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public String getText() { return text; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }
    @Override public String toString() { return getString(); }
}
