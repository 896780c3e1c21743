// Stand-in for Forge's NetworkRegistry: creates the mod's channels.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Map<String, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    /** Client and server are the same program here, so the version always matches and is not checked. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String key = name.getNamespace() + ":" + name.getPath();
        if (CHANNELS.containsKey(key)) throw new IllegalArgumentException("Network channel " + key + " registered twice");
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.put(key, channel);
        return channel;
    }
}
