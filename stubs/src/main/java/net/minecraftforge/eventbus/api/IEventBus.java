// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.IEventBus (not served by any registry).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static {@link SubscribeEvent} methods; any other object its instance methods. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Calls the matching listeners by priority; answers whether the event ended canceled. */
    boolean post(Event event);
}
