// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.Fluid (not served by any registry).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A fluid kind (empty, water, lava). */
public class Fluid {
    private final String name;
    private final FluidState defaultState;

    Fluid(String name) {
        this.name = name;
        this.defaultState = new FluidState(this, 8, true);
    }

    /** defaultFluidState */
    public final FluidState m_76145_() { return defaultState; }

    /** isSame */
    public boolean m_6212_(Fluid other) { return other == this; }

    /** is(tag) */
    public boolean m_205067_(TagKey<Fluid> tag) { return tag.m_203879_(this); }

    @Override
    public String toString() { return "minecraft:" + name; }
}
