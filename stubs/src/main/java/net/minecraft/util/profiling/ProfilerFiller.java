// Stand-in for Minecraft 1.20.1 net.minecraft.util.profiling.ProfilerFiller (not served by any registry).
package net.minecraft.util.profiling;

/** Profiler sections; the host does not profile, so the sections are only named. */
public interface ProfilerFiller {
    /** push(section) */
    void m_6180_(String section);

    /** pop() */
    void m_7238_();

    /** popPush(section) */
    default void m_6182_(String section) {
        m_7238_();
        m_6180_(section);
    }
}
