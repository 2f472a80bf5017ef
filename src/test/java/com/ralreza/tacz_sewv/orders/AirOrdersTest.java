package com.ralreza.tacz_sewv.orders;

import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.hull;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.order;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.ralreza.tacz_sewv.airport.AirportRegistry;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import org.junit.jupiter.api.Test;

/** The air quick orders (ids quick_takeoff, quick_emergency_land, quick_landing, quick_evac) as the wheel and map send them. */
class AirOrdersTest {

    /** quick_takeoff:<height> lifts a helicopter to hover that high over its spot; quick_emergency_land
     *  sets it down there, target or not. */
    @Test
    void helicopterTakesOffToHeightThenLandsAtOnce() {
        Host h = Host.boot();
        VehicleEntity heli = hull(h, ModEntities.AH_6, 10.5, 10.5);
        PmcUnitEntity pilot = unit(h, 10.5, 10.5);
        assertTrue(pilot.m_20329_(heli));
        assertEquals(List.of("[chat] [Take off ×1] 1 aircraft taking off"), order("quick_takeoff:30", null, pilot));
        h.tick(450);
        assertEquals(94.0, heli.m_20186_(), 2.0);
        assertTrue(Math.hypot(heli.m_20185_() - 10.5, heli.m_20189_() - 10.5) < 4.0, "over its spot: " + heli.m_20182_());
        h.tick(40);
        assertEquals(94.0, heli.m_20186_(), 2.0);

        // A gunship with a live target would stay up to fight it; an emergency landing does not.
        AbstractUnit foe = net.nekoyuni.SimpleEnemyMod.registry.ModEntities.USUNIT.get().m_20615_(h.level);
        foe.m_6034_(60.5, 64, 10.5);
        h.level.m_7967_(foe);
        pilot.m_6710_(foe);
        order("quick_emergency_land", null, pilot);
        h.tick(400);
        assertEquals(64.0, heli.m_20186_(), 0.5);
        assertSame(heli, pilot.m_20202_());
    }

    /** Told to land, an airborne plane heads for the nearest cleared runway; without one it is told there is none. */
    @Test
    void planeLandsAtNearestRunway() {
        Host h = Host.boot();
        VehicleEntity plane = hull(h, ModEntities.A_10A, 0.5, 0.5);
        plane.m_6034_(0.5, 140, 0.5);
        PmcUnitEntity pilot = unit(h, 0.5, 0.5);
        assertTrue(pilot.m_20329_(plane));
        assertEquals(List.of("[chat] [Land ×0] No cleared runway"), order("quick_landing", null, pilot));
        AirportRegistry.get(h.level).note(new BlockPos(300, 63, 0), new AABB(290, 63, -5, 410, 64, 5));
        AirportRegistry.get(h.level).note(new BlockPos(-900, 63, 0), new AABB(-910, 63, -5, -790, 64, 5));
        assertEquals(List.of("[chat] [Land ×1] 1 aircraft landing"), order("quick_landing", null, pilot));
        assertEquals(OrderType.MOVE_TO_POSITION, pilot.getOrder());
        assertEquals(new Vec3(350, 63, 0), pilot.getMoveToTarget());
    }

    /** quick_evac: a helicopter by the issuer stays down and the units on foot near him board it. */
    @Test
    void evacHelicopterPicksUpNearbyUnits() {
        Host h = Host.boot();
        VehicleEntity heli = hull(h, ModEntities.AH_6, 3.5, 0.5);
        PmcUnitEntity pilot = unit(h, 3.5, 0.5);
        assertTrue(pilot.m_20329_(heli));
        PmcUnitEntity a = unit(h, -6, 6), b = unit(h, -6, -6);
        assertEquals(List.of("[chat] [Evacuate ×2] 2 units boarding, 1 helicopters coming"),
                order("quick_evac", null, pilot, a, b));
        h.tick(200);
        assertSame(heli, a.m_20202_());
        assertSame(heli, b.m_20202_());
        assertEquals(64.0, heli.m_20186_(), 0.5);
    }
}
