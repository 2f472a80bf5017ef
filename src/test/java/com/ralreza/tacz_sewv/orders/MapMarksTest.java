package com.ralreza.tacz_sewv.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.client.MapMarkers;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.map.MapIdentity;
import com.ralreza.tacz_sewv.map.MarkerOrder;
import com.ralreza.tacz_sewv.map.MarkerTags;
import com.ralreza.tacz_sewv.map.VehicleMarker;
import com.ralreza.tacz_sewv.order.OrderBatch;

import javax.annotation.Nullable;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The map's server side: identity grants from target acquisition and the markers each player is sent. */
class MapMarksTest {

    /** The marker the client last received for {@code e}, or null. */
    @Nullable
    static VehicleMarker markerOf(Entity e) {
        for (VehicleMarker m : MapMarkers.markers()) {
            if (m.vehicleId() == e.m_19879_()) return m;
        }
        return null;
    }

    /** An ordered own unit reaches the client's map with its stance, batch, veterancy and order. */
    @Test
    void orderedUnitMarkerReachesClient() {
        Host h = Host.boot();
        PmcUnitEntity a = OrdersJobsTest.unit(h, 2, 2);
        OrdersJobsTest.order("quick_move", new BlockPos(12, 63, 2), a);
        h.tick(10);
        VehicleMarker m = markerOf(a);
        assertNotNull(m, "own unit has a marker");
        assertEquals(VehicleMarker.Allegiance.OWN, m.allegiance());
        assertEquals(VehicleMarker.Kind.INFANTRY, m.kind());
        assertEquals(a.m_19879_(), m.driverId());
        MarkerTags t = m.tags();
        assertEquals(MarkerTags.Stance.MOVE, t.stance());
        assertEquals(OrderBatch.of(a), t.orderBatch());
        assertEquals(MarkerOrder.Type.MOVE, m.order().type());
        assertEquals(new BlockPos(12, 64, 2), m.order().target());
        assertEquals(OrderBatch.of(a), m.order().batch());
    }

    /** A crewed hull is one marker, keyed by the hull and ordered through its driver; its riders get none. */
    @Test
    void crewedHullIsOneMarker() {
        Host h = Host.boot();
        PmcUnitEntity driver = OrdersJobsTest.unit(h, 6, -4), rider = OrdersJobsTest.unit(h, 7, -4);
        VehicleEntity bmp = OrdersJobsTest.hull(h, com.atsuishio.superbwarfare.init.ModEntities.BMP_2, 6, -6);
        assertTrue(driver.m_7998_(bmp, true));
        assertTrue(rider.m_7998_(bmp, true));
        h.tick(10);
        VehicleMarker m = markerOf(bmp);
        assertNotNull(m, "hull marker");
        assertEquals(driver.m_19879_(), m.driverId());
        assertEquals(VehicleMarker.Kind.MECHANIZED, m.kind());
        assertEquals(1.0f, m.healthFrac(), 1e-6);
        assertEquals(null, markerOf(driver));
        assertEquals(null, markerOf(rider));
    }

    /** With fog-of-war on, an enemy shows on the map only once an own unit acquired it, until the grant lapses. */
    @Test
    void fogOfWarShowsEnemiesOwnUnitsAcquired() {
        Host h = Host.boot();
        SewvConfig.MAP_FOG_OF_WAR_ENABLED.set(true);
        try {
            RUunitEntity enemy = ModEntities.RUUNIT.get().m_20615_(h.level);
            enemy.m_6034_(30, 64, 30);
            enemy.m_21557_(true); // stands still, so only the PMC's acquisition can identify it
            h.level.m_7967_(enemy);
            h.tick(10);
            assertEquals(null, markerOf(enemy), "unidentified enemy is hidden");

            PmcUnitEntity a = OrdersJobsTest.unit(h, 26, 26);
            for (int i = 0; i < 40 && a.m_5448_() != enemy; i++) h.tick(1);
            assertEquals(enemy, a.m_5448_(), "the PMC acquired the enemy");
            assertTrue(MapIdentity.identified(Host.DEV_UUID, enemy.m_19879_(), h.server.m_129921_()));
            h.tick(10);
            VehicleMarker m = markerOf(enemy);
            assertNotNull(m, "identified enemy is on the map");
            assertEquals(VehicleMarker.Allegiance.HOSTILE, m.allegiance());

            // The grant lapses after its TTL unless a unit acquires the enemy again.
            a.m_146870_();
            h.tick(SewvConfig.MAP_IDENTITY_TTL_TICKS.get() + 10);
            assertFalse(MapIdentity.identified(Host.DEV_UUID, enemy.m_19879_(), h.server.m_129921_()));
            assertEquals(null, markerOf(enemy));
        } finally {
            SewvConfig.MAP_FOG_OF_WAR_ENABLED.set(false);
        }
    }
}
