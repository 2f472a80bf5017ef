// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.DimensionDataStorage (not served by any registry).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A dimension's saved data by name, in memory. {@link #m_78151_} writes dirty data to saved tags,
 * which a later lookup of an unloaded name reads back through its load function.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    /** computeIfAbsent(load, create, name) */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T t = m_164858_(load, name);
        if (t != null) return t;
        T made = create.get();
        m_164855_(name, made);
        return made;
    }

    /** get(load, name): cached data, or data read back from its saved tag, or null */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d == null && saved.containsKey(name)) {
            d = load.apply(saved.get(name).m_128469_("data").m_6426_());
            cache.put(name, d);
        }
        return (T) d;
    }

    /** set(name, data) */
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** save: writes every dirty entry to its saved tag and clears the dirty flags */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                CompoundTag t = new CompoundTag();
                t.m_128365_("data", data.m_7176_(new CompoundTag()));
                saved.put(name, t);
                data.m_77760_(false);
            }
        });
    }
}
