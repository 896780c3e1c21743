// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): records what is drawn so a host can print the screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GuiGraphics {
    /** One recorded draw call, in screen coordinates (after the pose). */
    public interface Drawn {}
    public record Text(int x, int y, float scale, int color, String text) implements Drawn {}
    public record Fill(int x1, int y1, int x2, int y2, int color) implements Drawn {}
    public record Item(int x, int y, float scale, String id, int count, String name) implements Drawn {}
    public record Tooltip(int x, int y, String text) implements Drawn {}

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final boolean recordFills;

    // Host-internal constructors.
    public GuiGraphics() {
        this(false);
    }

    public GuiGraphics(boolean recordFills) {
        this.recordFills = recordFills;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    private int px(float x) {
        return Math.round(pose.mapX(x));
    }

    private int py(float y) {
        return Math.round(pose.mapY(y));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        drawn.add(new Text(px(x), py(y), pose.scale(), color, text));
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Fills are dropped unless the object was built with recordFills, while the game always
        // draws them.
        if (!recordFills) return;
        drawn.add(new Fill(px(Math.min(x1, x2)), py(Math.min(y1, y2)), px(Math.max(x1, x2)), py(Math.max(y1, y2)), color));
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colTop, int colBottom) {
        // The gradient is flattened to colTop, while the game blends down to colBottom.
        m_280509_(x1, y1, x2, y2, colTop);
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        drawn.add(new Item(px(x), py(y), pose.scale(), itemId(stack), stack.m_41613_(), stack.m_41786_().getString()));
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        // Only the hover name is recorded, while the game's item tooltip can add further lines
        // such as lore.
        drawn.add(new Tooltip(px(x), py(y), stack.m_41786_().getString()));
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        if (text == null) return;
        drawn.add(new Tooltip(px(x), py(y), text.getString()));
    }

    // Host-internal: "ns:path" of a stack's item.
    public static String itemId(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "?" : key.getNamespace() + ":" + key.getPath();
    }
}
