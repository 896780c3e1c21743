// Stand-in for Minecraft's ToastComponent (net.minecraft.client.gui.components.toasts): shows each toast as a console line.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import standin.Console;

public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> shown = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_94922_(Toast toast) {
        shown.add(toast);
        Console.show(minecraft.localName(), "(toast) " + toast.describe());
    }

    // Host-internal: every toast added so far.
    public List<Toast> shown() {
        return shown;
    }
}
