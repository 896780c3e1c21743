// Stand-in for Minecraft's Button (net.minecraft.client.gui.components): runs its OnPress when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    public interface OnPress {
        void m_93750_(Button button);
    }

    public interface CreateNarration {
        Component createNarrationMessage(Component message);
    }

    protected static final CreateNarration f_252438_ = message -> message;

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        // The narration argument is ignored here, while the game keeps it for narration.
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.m_93750_(this);
    }

    // Default look: the label centred.
    @Override
    protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;
        String text = m_6035_() == null ? "" : m_6035_().getString();
        // Only the label is recorded, while the game also draws the button's background.
        gfx.m_280056_(font, text, m_252754_() + (f_93618_ - font.m_92895_(text)) / 2, m_252907_() + (f_93619_ - 8) / 2,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
