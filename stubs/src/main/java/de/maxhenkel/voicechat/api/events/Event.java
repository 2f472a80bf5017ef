// Stand-in for the Simple Voice Chat API's Event (not served by any registry).
package de.maxhenkel.voicechat.api.events;

/** A voice chat event handed to plugins' handlers; some can be cancelled. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancellable() { return false; }

    /** Cancels a cancellable event; false when it is not cancellable. */
    public boolean cancel() {
        if (!isCancellable()) return false;
        cancelled = true;
        return true;
    }

    public boolean isCancelled() { return cancelled; }
}
