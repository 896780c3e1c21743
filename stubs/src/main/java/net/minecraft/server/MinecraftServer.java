// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): one world directory, one overworld, the players.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Path worldDir;
    private final PlayerList playerList;
    private final ServerLevel overworld;
    private final GameProfileCache profileCache;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Minecraft keeps usercache.json in the server directory, not inside the world.
        this.profileCache = new GameProfileCache(worldDir.resolve("usercache.txt"));
        this.overworld = new ServerLevel(this, worldDir.resolve("data"));
        this.playerList = new PlayerList(this);
    }

    public Path getWorldDir() {
        return worldDir;
    }

    /** The console: name "server", permission 4, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        // Named "server" in lower case; Minecraft's console source is named "Server".
        return new CommandSourceStack(this, null, "server", 4);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }
}
