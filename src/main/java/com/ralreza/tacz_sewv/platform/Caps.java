package com.ralreza.tacz_sewv.platform;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/** Item handler capability lookups. */
public final class Caps {
    private Caps() {}

    /** Item handler of an entity, or null. */
    @Nullable
    public static IItemHandler entityItems(@Nullable Entity entity) {
        // The null context asks the entity for its item handler without picking a side.
        return entity == null ? null : entity.getCapability(Capabilities.ItemHandler.ENTITY, null);
    }

    /** Item handler of a block entity on the given side, queried through its level; null without a level. */
    @Nullable
    public static IItemHandler blockItems(@Nullable BlockEntity be, @Nullable Direction side) {
        // The lookup goes through the level, so a block entity that is not in a level yields null
        // rather than throwing.
        if (be == null || be.getLevel() == null) return null;
        // Passes the known state and block entity so the level need not look them up again at that
        // position.
        return be.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), be.getBlockState(), be, side);
    }
}
