package com.ralreza.tacz_sewv.command.quick;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface QuickCommandPipeline {
    /** {@code route}: the nodes plotted on the world map for a cruise or pathway, empty for none. */
    record QuickCommandContext(List<Integer> unitIds, boolean explicit, @Nullable BlockPos aimBlock, List<BlockPos> route) {
        /**
         * Stores an unmodifiable copy, so later changes to the caller's list do not leak in;
         * List.copyOf also rejects null ids.
         */
        public QuickCommandContext { unitIds = List.copyOf(unitIds); route = List.copyOf(route); }
        public QuickCommandContext(List<Integer> unitIds, boolean explicit, @Nullable BlockPos aimBlock) {
            this(unitIds, explicit, aimBlock, List.of());
        }
        /**
         * An explicit unit list is never limited by distance.
         */
        public double unitRadius(double catchAllRadius) { return explicit ? Double.MAX_VALUE : catchAllRadius; }
    }

    void execute(ServerPlayer player, QuickCommandContext context);
}
