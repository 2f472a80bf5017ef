// Stand-in for Minecraft 1.20.1 net.minecraft.network.syncher.EntityDataSerializer (not served by any registry).
package net.minecraft.network.syncher;

/** How a synched value is copied (and sent). */
public interface EntityDataSerializer<T> {
    /** copy */
    default T m_7020_(T value) { return value; }

    /** createAccessor(id) */
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
