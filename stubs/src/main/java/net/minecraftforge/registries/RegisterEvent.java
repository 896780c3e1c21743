// Stand-in for Forge's RegisterEvent (net.minecraftforge.registries): fired on the mod bus to fill the registries.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    public RegisterEvent() {}
}
