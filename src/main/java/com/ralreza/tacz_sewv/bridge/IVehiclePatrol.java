package com.ralreza.tacz_sewv.bridge;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** The patrol, search or cruise order of a unit. */
public interface IVehiclePatrol {
    boolean sewv$isPatrolling();

    /** 0 patrol, 1 search, 2 cruise. */
    int sewv$getPatrolMode();
    void sewv$setPatrolMode(int mode);

    /** Centre of a patrol or search; null when no patrol is assigned. */
    @Nullable BlockPos sewv$getPatrolOrigin();
    void sewv$setPatrolOrigin(@Nullable BlockPos origin);

    /** Nodes of a cruise route; empty when none. */
    List<BlockPos> sewv$getCruiseRoute();
}
