package com.ralreza.tacz_sewv.map;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * A unit's current order as synced to the map: its kind, order batch, target point (MOVE target,
 * PATROL/SEARCH origin) and, for CRUISE, the route nodes.
 */
public record MarkerOrder(Type type, long batch, BlockPos target, boolean reached, List<BlockPos> route) {
    public static final MarkerOrder NONE = new MarkerOrder(Type.NONE, 0L, BlockPos.f_121853_, false, List.of());

    public MarkerOrder { route = List.copyOf(route); }

    /** Order kinds; wire ids are the ordinals. */
    public enum Type {
        NONE, MOVE, PATROL, SEARCH, CRUISE;

        private static final Type[] VALUES = values();

        /** Out-of-range ids decode as {@link #NONE}. */
        public static Type byId(int id) {
            return id < 0 || id >= VALUES.length ? NONE : VALUES[id];
        }
    }

    /** Point {@code node} of the order: the target for node -1, else that route node. */
    public BlockPos point(int node) {
        return node < 0 ? target : route.get(node);
    }

    /** Copy with point {@code node} (see {@link #point}) moved to {@code to}. */
    public MarkerOrder shifted(int node, BlockPos to) {
        if (node < 0) return new MarkerOrder(type, batch, to, reached, route);
        List<BlockPos> moved = new ArrayList<>(route);
        moved.set(node, to);
        return new MarkerOrder(type, batch, target, reached, moved);
    }
}
