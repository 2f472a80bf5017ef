// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.PreparableReloadListener (not served by any registry).
package net.minecraft.server.packs.resources;

/**
 * Something that (re)loads from resources. The stand-in host runs reloads synchronously on its one
 * thread, so the preparation barrier and executors of the real interface fold into one call.
 */
public interface PreparableReloadListener {
    /** Runs the prepare then apply passes over the manager's resources. */
    void reload(ResourceManager manager);

    /** getName() */
    default String m_7812_() {
        return getClass().getSimpleName();
    }
}
