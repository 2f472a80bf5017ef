// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.RegisterKeyMappingsEvent (not served by any registry).
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus at client start: mods add their key mappings to the options. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        if (!options.keyMappings.contains(key)) options.keyMappings.add(key);
    }
}
