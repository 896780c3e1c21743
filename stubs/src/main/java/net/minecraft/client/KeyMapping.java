// Stand-in for Minecraft's KeyMapping (net.minecraft.client): a named key bound to one GLFW key code.
package net.minecraft.client;

public class KeyMapping {
    private final int key;

    // Host-internal constructor.
    public KeyMapping(String name, int key) {
        this.key = key;
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key;
    }

    // Nothing is ever held in the stand-in, so releasing all keys has nothing to clear.
    public static void m_90847_() {
    }
}
