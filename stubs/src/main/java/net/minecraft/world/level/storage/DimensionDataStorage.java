// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.DimensionDataStorage (not served by any registry).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A dimension's saved data by name, kept in memory for the server's life (nothing is written to disk). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** computeIfAbsent(load, create, name) */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T t = m_164858_(load, name);
        if (t != null) return t;
        T made = create.get();
        m_164855_(name, made);
        return made;
    }

    /** get(load, name): the data kept under the name, or null */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        return (T) cache.get(name);
    }

    /** set(name, data) */
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }
}
