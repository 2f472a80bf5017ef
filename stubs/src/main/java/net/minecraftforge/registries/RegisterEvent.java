// Stand-in for Forge 1.20.1 net.minecraftforge.registries.RegisterEvent (not served by any registry).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Posted on each mod bus once per registry, in {@link ForgeRegistry#ALL} order. */
public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() {
        return (IForgeRegistry<T>) registry;
    }

}
