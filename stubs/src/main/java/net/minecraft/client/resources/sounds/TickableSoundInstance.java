// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.TickableSoundInstance (not served by any registry).
package net.minecraft.client.resources.sounds;

/** A sound that is ticked while it plays, until it stops itself. */
public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();

    /** tick */
    void m_7788_();
}
