package com.ralreza.tacz_sewv.block;

import net.minecraft.world.level.pathfinder.BlockPathTypes;

/** Custom path node types for dug-in terrain. */
public final class TrenchPathTypes {
    /** A foxhole or trench cell: walkable at no extra cost, so routes may run through cover. */
    public static final BlockPathTypes TRENCH = BlockPathTypes.create("SEWV_TRENCH", 0.0F);

    private TrenchPathTypes() {}
}
