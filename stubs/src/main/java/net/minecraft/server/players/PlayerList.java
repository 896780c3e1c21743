// Stand-in for Minecraft's PlayerList (net.minecraft.server.players): the online players and the ops.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Ops are kept in <world>/ops.txt, one uuid per line. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new LinkedHashSet<>();
    private final Path opsFile;

    /**
     * Ops are bare uuids in ops.txt under the world folder, with no permission level; the real
     * list keeps ops.json, with a level for each op.
     */
    public PlayerList(MinecraftServer server) {
        this.opsFile = server.getWorldDir().resolve("ops.txt");
        if (!Files.exists(opsFile)) return;
        try {
            for (String line : Files.readAllLines(opsFile)) {
                if (line.isBlank()) continue;
                try {
                    ops.add(UUID.fromString(line.trim()));
                } catch (IllegalArgumentException ignored) {
                    // not a uuid: skipped
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) {
            if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public void op(UUID id) {
        if (!ops.add(id)) return;
        List<String> lines = new ArrayList<>();
        for (UUID op : ops) lines.add(op.toString());
        try {
            Files.createDirectories(opsFile.toAbsolutePath().getParent());
            Files.write(opsFile, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }
}
