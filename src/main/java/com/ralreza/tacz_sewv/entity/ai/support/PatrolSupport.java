package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Patrol (0), search (1) and cruise (2) waypoints: a patrol roams points around its origin, a
 * search sweeps closer around it, a cruise runs its route's nodes in a loop.
 */
public final class PatrolSupport {
    /** Persistent key of the current roaming waypoint (a packed block position). */
    static final String WAYPOINT = "sewv:patrol_wp";
    /** Persistent key of the cruise node being run. */
    static final String NODE = "sewv:cruise_node";
    /** Persistent key of an ordered roaming radius, in blocks; without it the mode's own is used. */
    static final String RADIUS = "sewv:patrol_radius";
    static final int PATROL_RADIUS = 24;
    static final int SEARCH_RADIUS = 10;
    /** Horizontal distance at which a waypoint counts as reached, on foot and in a hull. */
    private static final double REACH_FOOT = 3.0, REACH_HULL = 8.0;

    private PatrolSupport() {}

    /**
     * The waypoint to head for now, or null with no patrol. {@code body} is what moves (the hull
     * a driver steers); null means the unit itself.
     */
    @Nullable
    public static BlockPos currentWaypoint(PmcUnitEntity pmc, @Nullable Entity body) {
        IVehiclePatrol patrol = (IVehiclePatrol) pmc;
        Entity mover = body != null ? body : pmc;
        double reach = body != null ? REACH_HULL : REACH_FOOT;
        CompoundTag data = pmc.getPersistentData();
        if (patrol.sewv$getPatrolMode() == 2) {
            List<BlockPos> route = patrol.sewv$getCruiseRoute();
            if (route.isEmpty()) return null;
            int i = Math.floorMod(data.m_128451_(NODE), route.size());
            if (reached(mover, route.get(i), reach)) i = (i + 1) % route.size();
            data.m_128405_(NODE, i);
            return route.get(i);
        }
        BlockPos origin = patrol.sewv$getPatrolOrigin();
        if (origin == null) return null;
        if (data.m_128441_(WAYPOINT)) {
            BlockPos wp = BlockPos.m_122022_(data.m_128454_(WAYPOINT));
            if (!reached(mover, wp, reach)) return wp;
        }
        int r = data.m_128441_(RADIUS) ? data.m_128451_(RADIUS)
                : patrol.sewv$getPatrolMode() == 1 ? SEARCH_RADIUS : PATROL_RADIUS;
        BlockPos wp = roam(pmc.m_9236_(), origin, r, pmc.m_217043_());
        data.m_128356_(WAYPOINT, wp.m_121878_());
        return wp;
    }

    /** Puts the unit on a patrol (mode 0) or search (1) around {@code origin}; a {@code radius} of 0
     *  roams the mode's own radius. */
    public static void assign(PmcUnitEntity pmc, int mode, BlockPos origin, int radius) {
        ((IVehiclePatrol) pmc).sewv$setPatrolMode(mode);
        if (radius > 0) pmc.getPersistentData().m_128405_(RADIUS, radius);
        else pmc.getPersistentData().m_128473_(RADIUS);
        moveOrigin(pmc, origin, true);
    }

    /** Puts the unit on a cruise (mode 2) running {@code route}'s nodes in a loop; the route's
     *  first node stands as its origin. */
    public static void assignCruise(PmcUnitEntity pmc, List<BlockPos> route) {
        IVehiclePatrol patrol = (IVehiclePatrol) pmc;
        clear(pmc);
        patrol.sewv$setPatrolMode(2);
        for (BlockPos node : route) patrol.sewv$getCruiseRoute().add(node.m_7949_());
        patrol.sewv$setPatrolOrigin(route.get(0).m_7949_());
        pmc.getPersistentData().m_128405_(NODE, 0);
    }

    /** Ends the unit's patrol, search or cruise. */
    public static void clear(PmcUnitEntity pmc) {
        IVehiclePatrol patrol = (IVehiclePatrol) pmc;
        patrol.sewv$setPatrolOrigin(null);
        patrol.sewv$getCruiseRoute().clear();
        pmc.getPersistentData().m_128473_(WAYPOINT);
        pmc.getPersistentData().m_128473_(RADIUS);
    }

    /** Moves the patrol's origin; a final edit also drops the waypoint drawn around the old one. */
    public static void moveOrigin(PmcUnitEntity pmc, BlockPos origin, boolean fin) {
        ((IVehiclePatrol) pmc).sewv$setPatrolOrigin(origin.m_7949_());
        if (fin) pmc.getPersistentData().m_128473_(WAYPOINT);
    }

    /** Moves one node of the cruise route. */
    public static void moveCruiseNode(PmcUnitEntity pmc, int node, BlockPos pos) {
        List<BlockPos> route = ((IVehiclePatrol) pmc).sewv$getCruiseRoute();
        if (node >= 0 && node < route.size()) route.set(node, pos.m_7949_());
    }

    private static boolean reached(Entity mover, BlockPos p, double reach) {
        double dx = p.m_123341_() + 0.5 - mover.m_20185_(), dz = p.m_123343_() + 0.5 - mover.m_20189_();
        return dx * dx + dz * dz <= reach * reach;
    }

    /** A random point within {@code r} of the origin, on the ground where the chunk is loaded. */
    private static BlockPos roam(Level level, BlockPos origin, int r, RandomSource rng) {
        double a = rng.m_188500_() * Math.PI * 2.0, d = r * Math.sqrt(rng.m_188500_());
        int x = origin.m_123341_() + (int) Math.round(Math.cos(a) * d);
        int z = origin.m_123343_() + (int) Math.round(Math.sin(a) * d);
        BlockPos at = new BlockPos(x, origin.m_123342_(), z);
        return level.m_46749_(at) ? new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z) : at;
    }
}
