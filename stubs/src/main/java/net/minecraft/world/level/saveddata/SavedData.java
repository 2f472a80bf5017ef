// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.saveddata.SavedData (not served by any registry).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data saved with a dimension; kept in its DimensionDataStorage. */
public abstract class SavedData {
    private boolean dirty;

    /** save(tag) */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() { m_77760_(true); }

    /** setDirty(dirty) */
    public void m_77760_(boolean dirty) { this.dirty = dirty; }

    /** isDirty */
    public boolean m_77764_() { return dirty; }
}
