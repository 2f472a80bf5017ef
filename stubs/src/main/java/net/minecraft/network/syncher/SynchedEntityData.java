// Stand-in for Minecraft 1.20.1 net.minecraft.network.syncher.SynchedEntityData (not served by any registry).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.world.entity.Entity;

/**
 * An entity's synched values by accessor id. Ids are handed out per entity class, continuing
 * from the superclass's count, as vanilla does.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();

    private final Entity entity;
    private final Int2ObjectOpenHashMap<DataItem<?>> itemsById = new Int2ObjectOpenHashMap<>();
    private boolean isDirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId(class, serializer) */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> cls, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(cls)) {
            id = ENTITY_ID_POOL.get(cls) + 1;
        } else {
            int j = 0;
            Class<?> c = cls;
            while (c != Entity.class) {
                c = c.getSuperclass();
                if (ENTITY_ID_POOL.containsKey(c)) {
                    j = ENTITY_ID_POOL.get(c) + 1;
                    break;
                }
            }
            id = j;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ENTITY_ID_POOL.put(cls, id);
        return serializer.m_135021_(id);
    }

    /** define(accessor, value) */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        // Only duplicates are rejected here; Minecraft's define also throws for an id above 254
        // and for a serializer that is not registered.
        int id = key.m_135015_();
        if (itemsById.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        itemsById.put(id, new DataItem<>(key, value));
    }

    /** hasItem */
    public boolean m_285897_(EntityDataAccessor<?> key) { return itemsById.containsKey(key.m_135015_()); }

    /** get(accessor) */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        DataItem<T> item = (DataItem<T>) itemsById.get(key.m_135015_());
        if (item == null) throw new IllegalArgumentException("Unknown data value " + key + " for " + entity);
        return item.value;
    }

    /** set(accessor, value) */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { m_276349_(key, value, false); }

    /** set(accessor, value, force) */
    @SuppressWarnings("unchecked")
    public <T> void m_276349_(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = (DataItem<T>) itemsById.get(key.m_135015_());
        if (item == null) throw new IllegalArgumentException("Unknown data value " + key + " for " + entity);
        // Unlike Minecraft, a change here never calls the entity's synced-data-updated hook; only
        // the item and holder dirty marks are set.
        if (force || !java.util.Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            isDirty = true;
        }
    }

    /** isDirty */
    public boolean m_135352_() { return isDirty; }

    /**
     * The host's entity sync (the set-entity-data packet): takes the other side's values, all of
     * them (as on spawn) or those changed since the last sync, whose marks it clears.
     */
    @SuppressWarnings("unchecked")
    public void assignFrom(SynchedEntityData from, boolean all) {
        for (DataItem<?> item : from.itemsById.values()) {
            DataItem<Object> own = (DataItem<Object>) itemsById.get(item.accessor.m_135015_());
            if (own != null && (all || item.dirty)) own.value = ((EntityDataSerializer<Object>) item.accessor.m_135016_()).m_7020_(item.value);
            item.dirty = false;
        }
        from.isDirty = false;
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
