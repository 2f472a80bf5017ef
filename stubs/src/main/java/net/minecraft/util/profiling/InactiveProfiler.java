// Stand-in for Minecraft 1.20.1 net.minecraft.util.profiling.InactiveProfiler (not served by any registry).
package net.minecraft.util.profiling;

/** The profiler that records nothing. */
public final class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler f_18554_ = new InactiveProfiler();

    private InactiveProfiler() {
    }

    @Override
    public void m_6180_(String section) {
    }

    @Override
    public void m_7238_() {
    }
}
