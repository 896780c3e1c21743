// Stand-in for Forge's ModLoadingContext: records config specs per mod and loads their files.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private record Registered(String fileName, ForgeConfigSpec spec) {}

    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<Registered> configs = new ArrayList<>();
    private String activeMod;

    private ModLoadingContext() {}

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Host: the mod whose constructor is about to run. */
    public void setActiveMod(String modId) {
        this.activeMod = modId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        if (activeMod == null) {
            throw new IllegalStateException("registerConfig called with no active mod (host must call setActiveMod first)");
        }
        String fileName = activeMod + "-" + type.extension() + ".toml";
        configs.removeIf(r -> r.fileName().equals(fileName));
        configs.add(new Registered(fileName, spec));
    }

    /** Host: reads (or creates) every registered config file in configDir. */
    public void loadConfigs(Path configDir) {
        for (Registered r : configs) {
            r.spec().loadFrom(configDir.resolve(r.fileName()));
        }
    }
}
