// Stand-in host: opens the local client's copy of a menu the server opened, with its screen, and hands screen verbs on.
package standin;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

final class ClientMenus {
    private ClientMenus() {}

    /** The client builds its menu through the MenuType factory and its screen through MenuScreens. */
    static void open(ServerPlayer player, AbstractContainerMenu serverMenu, Component title) {
        Minecraft mc = Minecraft.m_91087_();
        Inventory inv = mc.f_91074_.m_150109_();
        AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, inv, new FriendlyByteBuf(Unpooled.buffer()));
        Screen screen = MenuScreens.create(serverMenu.getType(), clientMenu, inv, title);
        if (screen == null) {
            Console.show(mc.localName(), "(menu) " + title.getString() + " opened, but no screen is registered for it");
            return;
        }
        mc.m_91152_(screen);
        Console.show(mc.localName(), "(screen) " + title.getString());
    }

    /** The server closed the menu: the client drops its screen. */
    static void closed() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) mc.m_91152_(null);
    }

    /** The screen verbs; false when the line is none of them. */
    static boolean verb(String line, String[] w) {
        switch (w[0]) {
            case "screen" -> ScreenDriver.screen();
            case "click" -> {
                String mod = w[w.length - 1].equals("shift") || w[w.length - 1].equals("ctrl") ? w[w.length - 1] : null;
                int q1 = line.indexOf('"');
                if (q1 >= 0) ScreenDriver.click(line.substring(q1 + 1, line.lastIndexOf('"')), mod);
                else ScreenDriver.click(Integer.parseInt(w[1]), Integer.parseInt(w[2]), mod);
            }
            case "type" -> ScreenDriver.type(line.substring(line.indexOf(' ') + 1));
            case "key" -> ScreenDriver.key(w[1]);
            case "scroll" -> ScreenDriver.scroll(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Double.parseDouble(w[3]));
            case "slot" -> ScreenDriver.slot(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("shift"));
            case "close" -> ScreenDriver.close();
            default -> {
                return false;
            }
        }
        return true;
    }
}
