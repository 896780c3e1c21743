// Stand-in for Minecraft's Component (net.minecraft.network.chat): styled text with appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    static MutableComponent m_237119_() { return new MutableComponent(""); }

    /** Plain text of this component followed by its siblings. */
    String getString();

    /** This component's own text, without siblings. */
    String getText();

    Style getStyle();

    List<Component> getSiblings();
}
