// Stand-in for Forge's IEventBus: the game bus and the mod bus of the stand-in host.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers every static @SubscribeEvent method of the class (or the instance methods of an object). */
    void register(Object target);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Hands the event to every listener of its type (or a supertype); true if it was cancelled. */
    boolean post(Event event);
}
