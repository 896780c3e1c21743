// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): the overworld, with its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final TimeData timeData;

    public ServerLevel(MinecraftServer server, Path dataDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
        // The game time outlives a restart (vanilla keeps it in level.dat); here it is <dataDir>/level.dat.
        this.timeData = dataStorage.m_164861_(tag -> {
            gameTime = tag.m_128454_("GameTime");
            return new TimeData();
        }, TimeData::new, "level");
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** One server tick: game time + 1. */
    public void tickTime() {
        gameTime++;
        timeData.m_77762_();
    }

    private final class TimeData extends SavedData {
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128356_("GameTime", gameTime);
            return tag;
        }
    }
}
