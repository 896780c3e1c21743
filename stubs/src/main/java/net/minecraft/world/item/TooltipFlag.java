// Stand-in for Minecraft's TooltipFlag (net.minecraft.world.item): tooltip detail level (unused here).
package net.minecraft.world.item;

public interface TooltipFlag {
}
