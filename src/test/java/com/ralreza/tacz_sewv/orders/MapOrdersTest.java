package com.ralreza.tacz_sewv.orders;

import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.hull;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.order;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.ralreza.tacz_sewv.bridge.IPathwayInfantry;
import com.ralreza.tacz_sewv.bridge.ITerritoryPost;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import org.junit.jupiter.api.Test;

/** The world map's own orders (UnitOrderOption), sent as the map menu sends them: guard posts,
 *  dismiss, bail out, cruise and preferred pathways. */
class MapOrdersTest {

    private static double flat(Entity e, double x, double z) {
        return Math.hypot(e.m_20185_() - x, e.m_20189_() - z);
    }

    /** TerritoryPostGoal: reach_guard posts the unit at the clicked point, it walks
     *  there and back again when pushed off; set_guard posts it where it stands; dismiss frees it. */
    @Test
    void guardPostsHoldTheUnit() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 2, -10), b = unit(h, 4, -10);
        assertEquals(List.of("[chat] [Guard here ×1] 1 units heading to guard the point"),
                order("reach_guard", new BlockPos(14, 63, -10), a));
        assertEquals(List.of("[chat] [Guard in place ×1] 1 units guarding where they stand"),
                order("set_guard", new BlockPos(14, 63, -10), b));
        h.tick(200);
        assertTrue(flat(a, 14.5, -9.5) <= 4.5, "at its post: " + a.m_20182_());
        assertTrue(((ITerritoryPost) a).sewv$hasReachedTerritoryPost());
        assertTrue(flat(b, 4, -10) <= 4.5, "held in place: " + b.m_20182_());
        a.m_6034_(26.5, 64, -9.5); // pushed off it
        h.tick(200);
        assertTrue(flat(a, 14.5, -9.5) <= 4.5, "walked back: " + a.m_20182_());
        assertEquals(List.of("[chat] [Dismiss ×2] 2 units dismissed from their posts"), order("dismiss", null, a, b));
        assertFalse(((ITerritoryPost) a).sewv$hasTerritoryPost());
    }

    /** PathwayGoal: the pathway order cuts the way to the clicked point into legs
     *  that the unit walks one by one; the walk ends at the last leg. */
    @Test
    void pathwayWalksItsLegs() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, -4, 20);
        assertEquals(List.of("[chat] [Pathway ×0] No point aimed at"), order("map_preferred_pathways", null, a));
        assertEquals(List.of("[chat] [Pathway ×1] 1 units taking the pathway"),
                order("map_preferred_pathways", new BlockPos(-38, 63, 20), a));
        assertTrue(((IPathwayInfantry) a).sewv$hasPathway());
        assertEquals(3, a.getPersistentData().m_128467_("sewv:pathway").length);
        h.tick(500);
        assertTrue(flat(a, -37.5, 20.5) <= 2.5, "walked the pathway: " + a.m_20182_());
        assertFalse(((IPathwayInfantry) a).sewv$hasPathway(), "walk over");
    }

    /** AreaTaskInfantryGoal: a map cruise runs the unit between where it
     *  stood and the clicked point, to and fro; a new order ends it. */
    @Test
    void cruiseRunsToAndFro() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 10, 30);
        assertEquals(List.of("[chat] [Cruise ×1] 1 units cruising"), order("map_cruise", new BlockPos(30, 63, 30), a));
        IVehiclePatrol patrol = (IVehiclePatrol) a;
        assertEquals(2, patrol.sewv$getPatrolMode());
        assertEquals(List.of(new BlockPos(10, 64, 30), new BlockPos(30, 64, 30)), patrol.sewv$getCruiseRoute());
        double far = 0;
        for (int i = 0; i < 30 && far < 17; i++) {
            h.tick(10);
            far = Math.max(far, a.m_20185_() - 10);
        }
        assertTrue(far >= 17, "out to the point: " + a.m_20182_());
        double back = far;
        for (int i = 0; i < 30 && back > 4; i++) {
            h.tick(10);
            back = a.m_20185_() - 10;
        }
        assertTrue(back <= 4, "and back: " + a.m_20182_());
        order("quick_hold", null, a);
        assertFalse(patrol.sewv$isPatrolling());
    }

    /** Bail out empties the whole hull of the selected unit (its driver), and the crew
     *  stays out. */
    @Test
    void bailOutEmptiesTheHull() {
        Host h = Host.boot();
        PmcUnitEntity driver = unit(h, 6, -30), rider = unit(h, 6, -30);
        VehicleEntity bmp = hull(h, ModEntities.BMP_2, 6, -30);
        assertTrue(driver.m_7998_(bmp, true));
        assertTrue(rider.m_7998_(bmp, true));
        assertEquals(List.of("[chat] [Bail out ×2] 2 units bailed out"), order("bail_out", null, driver));
        assertNull(driver.m_20202_());
        assertNull(rider.m_20202_());
        h.tick(80);
        assertTrue(bmp.m_20197_().isEmpty(), "nobody got back in");
    }
}
