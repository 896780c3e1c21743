// Stand-in for Minecraft's CommandBuildContext (net.minecraft.commands): only passed along, no members used.
package net.minecraft.commands;

public interface CommandBuildContext {
}
