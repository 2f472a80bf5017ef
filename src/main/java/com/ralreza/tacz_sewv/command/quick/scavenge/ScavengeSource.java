package com.ralreza.tacz_sewv.command.quick.scavenge;

import net.minecraft.core.BlockPos;

/**
 * One candidate loot source, distinct by {@link #key}: a container by its block position,
 * anything else by its entity id.
 */
record ScavengeSource(Kind kind, BlockPos pos, int entityId) {
    enum Kind {
        CONTAINER, ITEM, BODY, HULL, MINE;

        boolean exclusive() {
            // ITEM, HULL and MINE are exclusive; CONTAINER and BODY are not.
            return this == ITEM || this == HULL || this == MINE;
        }
    }

    static ScavengeSource container(final BlockPos pos) {
        return new ScavengeSource(Kind.CONTAINER, pos.m_7949_(), -1);
    }

    static ScavengeSource entity(final Kind kind, final BlockPos at, final int id) {
        return new ScavengeSource(kind, at.m_7949_(), id);
    }

    /** A container shares per-BLOCK, everything else per ENTITY. */
    Object key() {
        // Two container sources at the same block share one key; containers store entity id -1,
        // which the key never uses.
        return kind == Kind.CONTAINER ? pos : entityId;
    }
}
