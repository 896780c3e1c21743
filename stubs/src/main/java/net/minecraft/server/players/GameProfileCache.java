// Stand-in for Minecraft's GameProfileCache (net.minecraft.server.players): known profiles, kept in a text file.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** One "uuid name" per line. */
public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> profiles = new LinkedHashMap<>();

    /**
     * Reads a plain text file of "uuid name" lines and keeps no expiry dates; the real cache keeps
     * JSON entries, each with an expiry date.
     */
    public GameProfileCache(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                String[] parts = line.trim().split(" ", 2);
                if (parts.length < 2) continue;
                try {
                    UUID id = UUID.fromString(parts[0]);
                    profiles.put(id, new GameProfile(id, parts[1]));
                } catch (IllegalArgumentException ignored) {
                    // a line without a valid uuid is skipped
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(profiles.get(id));
    }

    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
        List<String> lines = new ArrayList<>();
        for (GameProfile p : profiles.values()) lines.add(p.getId() + " " + p.getName());
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
