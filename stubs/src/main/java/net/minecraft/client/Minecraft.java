// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): the one local client, bound to a server player by the host.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    public static final int WINDOW_WIDTH = 640;
    public static final int WINDOW_HEIGHT = 360;

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui(this);
    public final Options f_91066_ = new Options();
    public Screen f_91080_;
    private final ToastComponent toasts = new ToastComponent(this);

    // Host-internal: the server-side player this client plays as (null when none is bound).
    public ServerPlayer serverPlayer;

    private Minecraft() {}

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public ToastComponent m_91300_() {
        return toasts;
    }

    // Opens a screen (null closes it): the old screen is told it was removed, the new one is initialised.
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) old.m_7861_();
        if (screen != null) screen.m_6575_(this, WINDOW_WIDTH, WINDOW_HEIGHT);
    }

    // Host-internal: play as the given server player (a LocalPlayer with the same profile, a level sharing the overworld's time).
    public void bind(ServerPlayer sp) {
        if (f_91080_ != null) m_91152_(null);
        GameProfile profile = sp.m_36316_();
        serverPlayer = sp;
        f_91073_ = new ClientLevel(() -> sp.f_8924_.m_129783_().m_46467_());
        f_91074_ = new LocalPlayer(f_91073_, new GameProfile(profile.getId(), profile.getName()));
    }

    // Host-internal: leave the world.
    public void unbind() {
        if (f_91080_ != null) m_91152_(null);
        serverPlayer = null;
        f_91074_ = null;
        f_91073_ = null;
    }

    // Host-internal: name used for this client's console lines.
    public String localName() {
        return f_91074_ != null ? f_91074_.name() : "client";
    }
}
