// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import standin.Console;

public class LocalPlayer extends Player {
    private final String name;

    // Host-internal constructor (UUID and name come from the profile).
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.name = profile.getName();
    }

    public String name() {
        return name;
    }

    // Plays (prints) a sound to this player.
    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        ResourceLocation id = sound.getLocation();
        Console.show(name, "(sound) " + id.getNamespace() + ":" + id.getPath());
    }
}
