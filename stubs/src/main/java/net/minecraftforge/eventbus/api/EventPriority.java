// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.EventPriority (not served by any registry).
package net.minecraftforge.eventbus.api;

/** Listener order, first to last. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
