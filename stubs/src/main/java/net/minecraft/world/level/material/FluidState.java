// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.FluidState (not served by any registry).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** A fluid at a position: its kind, amount and whether it is a source. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    /** getType */
    public Fluid m_76152_() { return type; }

    /** isEmpty */
    public boolean m_76178_() { return type == Fluids.f_76191_; }

    /** isSource */
    public boolean m_76170_() { return source && !m_76178_(); }

    /** getAmount */
    public int m_76186_() { return m_76178_() ? 0 : amount; }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) { return type.m_205067_(tag); }

    /** is(fluid) */
    public boolean m_192917_(Fluid f) { return type == f; }

    @Override
    public String toString() { return "FluidState{" + type + "}"; }
}
