// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.Fluids (not served by any registry).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

/** Vanilla fluids. */
public class Fluids {
    /** EMPTY, WATER */
    public static final Fluid f_76191_ = new Fluid("empty");
    public static final Fluid f_76193_ = new Fluid("water");

    static {
        FluidTags.f_13131_.bind(f_76193_);
    }
}
