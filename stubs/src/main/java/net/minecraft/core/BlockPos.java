// Stand-in for Minecraft's BlockPos (net.minecraft.core): a block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
