// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvent (not served by any registry).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound by id (with an optional fixed range). */
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
        this.newSystem = newSystem;
    }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id, 16.0f, false); }

    /** createFixedRangeEvent */
    public static SoundEvent m_262856_(ResourceLocation id, float range) { return new SoundEvent(id, range, true); }

    /** getLocation */
    public ResourceLocation m_11660_() { return location; }

    /** getRange(volume) */
    public float m_215668_(float volume) {
        return newSystem ? range : (volume > 1.0f ? 16.0f * volume : 16.0f);
    }

    @Override
    public String toString() { return "SoundEvent[" + location + "]"; }
}
