// Stand-in for the Simple Voice Chat API's EventRegistration (not served by any registry).
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

/** Where a plugin registers its handlers. */
public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
