// Stand-in for Forge's eventbus Event: the base of every event posted on a bus.
package net.minecraftforge.eventbus.api;

public class Event {
    public Event() {}
}
