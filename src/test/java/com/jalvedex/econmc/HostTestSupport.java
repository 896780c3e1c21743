package com.jalvedex.econmc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.MailboxSavedData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Host;

/** Starts the stand-in host in a temporary game folder and types lines into it as the console does. */
public abstract class HostTestSupport {
    @TempDir
    protected Path dir;
    protected Host host;

    @BeforeEach
    void startHost() {
        Console.out = new PrintStream(OutputStream.nullOutputStream());
        host = new Host(dir);
        Console.drain();
    }

    @AfterEach
    void stopHost() {
        if (host != null) host.stop();
        host = null;
    }

    /** Runs the lines and returns what was shown while they ran. */
    protected List<String> run(String... lines) {
        for (String line : lines) host.run(line);
        return Console.drain();
    }

    /** Saves, stops and starts the host again on the same folder. */
    protected void restart() {
        host.stop();
        host = new Host(dir);
        Console.drain();
    }

    /** Replaces one line of the config file (e.g. "enabled = false" in [playerMoneyDrops]) and restarts. */
    protected void setConfig(String section, String key, String value) throws IOException {
        Path file = dir.resolve("config/econmc-common.toml");
        List<String> out = new ArrayList<>();
        boolean inSection = false;
        for (String line : Files.readAllLines(file)) {
            String t = line.strip();
            if (t.startsWith("[")) inSection = t.equals("[" + section + "]");
            if (inSection && t.startsWith(key + " ") && t.contains("=")) line = line.substring(0, line.indexOf('=') + 1) + " " + value;
            out.add(line);
        }
        Files.write(file, out);
        restart();
    }

    protected UUID id(String name) {
        return host.player(name).m_20148_();
    }

    protected long balance(String name) {
        return BalanceSavedData.get(host.server).get(id(name));
    }

    protected int mail(String name) {
        return MailboxSavedData.get(host.server).getCount(id(name));
    }

    protected static void assertShown(List<String> lines, String expected) {
        assertTrue(lines.stream().anyMatch(l -> l.contains(expected)), () -> "expected a line with \"" + expected + "\" in " + lines);
    }

    protected static void assertNotShown(List<String> lines, String unexpected) {
        assertTrue(lines.stream().noneMatch(l -> l.contains(unexpected)), () -> "did not expect \"" + unexpected + "\" in " + lines);
    }
}
