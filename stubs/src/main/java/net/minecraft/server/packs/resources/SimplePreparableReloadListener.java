// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.SimplePreparableReloadListener (not served by any registry).
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

/** A reload in two passes: prepare (read resources into T) then apply (take T over). */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public void reload(ResourceManager manager) {
        m_5787_(m_5944_(manager, InactiveProfiler.f_18554_), manager, InactiveProfiler.f_18554_);
    }

    /** prepare */
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

    /** apply */
    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
