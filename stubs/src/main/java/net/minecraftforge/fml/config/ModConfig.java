// Stand-in for Forge's ModConfig: only the config type enum is used.
package net.minecraftforge.fml.config;

import java.util.Locale;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        /** "common", "client" or "server", as in <modid>-common.toml. */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private ModConfig() {}
}
