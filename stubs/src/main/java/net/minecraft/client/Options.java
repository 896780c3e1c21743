// Stand-in for Minecraft's Options (net.minecraft.client): only the inventory key mapping.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E);
}
