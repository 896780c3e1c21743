// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands): who runs a command (a player or the console).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Console;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final String name;
    private final int permission;

    /** entity null for the console; name is also who the feedback is shown to. */
    public CommandSourceStack(MinecraftServer server, Entity entity, String name, int permission) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.permission = permission;
    }

    public Entity m_81373_() {
        return entity;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public void m_81352_(Component message) {
        Console.show(name, message.getString());
    }

    /** Shows the message; with broadcast, other online ops (and the console, for a player source) see "[name: text]". */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        String text = message.get().getString();
        Console.show(name, text);
        if (!broadcastToOps || server == null) return;
        String admin = "[" + name + ": " + text + "]";
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p != entity && server.m_6846_().isOp(p.m_20148_())) Console.show(p.m_36316_().getName(), admin);
        }
        if (entity != null) Console.show("server", admin);
    }
}
