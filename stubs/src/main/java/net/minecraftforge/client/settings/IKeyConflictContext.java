// Stand-in for Forge 1.20.1 net.minecraftforge.client.settings.IKeyConflictContext (not served by any registry).
package net.minecraftforge.client.settings;

/** When a key mapping is live. */
public interface IKeyConflictContext {
    boolean isActive();
}
