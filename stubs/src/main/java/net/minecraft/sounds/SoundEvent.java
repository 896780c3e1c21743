// Stand-in for Minecraft's SoundEvent (net.minecraft.sounds): a sound, named by its id.
package net.minecraft.sounds;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) {
        this.location = Objects.requireNonNull(location);
    }

    public ResourceLocation getLocation() { return location; }

    @Override public String toString() { return location.toString(); }
}
