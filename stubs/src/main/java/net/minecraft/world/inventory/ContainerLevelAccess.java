// Stand-in for Minecraft's ContainerLevelAccess (net.minecraft.world.inventory): where a menu was opened.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Lacks the real interface's evaluate and execute methods.
 */
public interface ContainerLevelAccess {
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
    };

    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            final Level boundLevel = level;
            final BlockPos boundPos = pos;
        };
    }
}
