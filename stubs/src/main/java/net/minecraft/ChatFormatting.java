// Stand-in for Minecraft's ChatFormatting (net.minecraft): text colours and the bold format.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA(true), DARK_GRAY(true), GRAY(true), GOLD(true), GREEN(true), AQUA(true), RED(true),
    LIGHT_PURPLE(true), YELLOW(true), WHITE(true), BOLD(false);

    private final boolean color;

    ChatFormatting(boolean color) { this.color = color; }

    public boolean isColor() { return color; }
}
