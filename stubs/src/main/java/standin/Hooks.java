// Stand-in host: the points where the stand-in Minecraft tells the console host what happened.
package standin;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class Hooks {
    public interface MenuOpened {
        void accept(ServerPlayer player, AbstractContainerMenu menu, Component title);
    }

    public static MenuOpened menuOpened = (p, m, t) -> {};
    public static Consumer<ServerPlayer> menuClosed = p -> {};
    public static Consumer<Object> clientPacketHandled = msg -> {};

    private Hooks() {}
}
