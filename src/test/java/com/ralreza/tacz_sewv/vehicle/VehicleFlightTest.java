package com.ralreza.tacz_sewv.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.heli.HeliRuntime;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;
import com.ralreza.tacz_sewv.wing.WingFlight;
import com.ralreza.tacz_sewv.wing.WingRuntime;
import com.ralreza.tacz_sewv.wing.data.WingAirframes;
import com.ralreza.tacz_sewv.wing.guidance.WingModeSelector;
import com.ralreza.tacz_sewv.wing.guidance.WingProcedureId;
import com.ralreza.tacz_sewv.wing.guidance.WingSituation;
import com.ralreza.tacz_sewv.wing.physics.AeroModel;
import com.ralreza.tacz_sewv.wing.physics.WingAirframe;
import com.ralreza.tacz_sewv.wing.physics.WingTrim;

import host.Host;
import net.minecraft.client.multiplayer.ClientLevel;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import org.junit.jupiter.api.Test;

/** Fixed-wing and helicopter flight of unit pilots. */
class VehicleFlightTest {

    private static AbstractUnit pilot(Host h, VehicleEntity hull) {
        AbstractUnit ru = net.nekoyuni.SimpleEnemyMod.registry.ModEntities.RUUNIT.get().m_20615_(h.level);
        ru.m_6034_(hull.m_20185_(), hull.m_20186_(), hull.m_20189_());
        h.level.m_7967_(ru);
        assertTrue(ru.m_7998_(hull, true));
        return ru;
    }

    /**
     * A unit in an A-10's pilot seat attaches a wing runtime (its airframe
     * row), flies on the wing model in flight mode 2 with SBW's engine cancelled, the client
     * animates the recorded roll; turning the model off hands the hull back with its engine on.
     */
    @Test
    void unitPilotFliesPlaneOnWingModel() {
        Host h = Host.boot();
        VehicleEntity plane = ModEntities.A_10A.get().m_20615_(h.level);
        plane.m_6034_(0.5, 160, 0.5);
        plane.m_146922_(0.0f);
        plane.m_20334_(0, 0, 1.5); // 30 m/s along +Z
        h.level.m_7967_(plane);
        pilot(h, plane);
        IFlightDynamics fd = (IFlightDynamics) plane;
        try {
            for (int i = 0; i < 10; i++) {
                h.tick(10);
                h.player.m_6021_(plane.m_20185_(), 64, plane.m_20189_());
            }
            WingRuntime rt = fd.sewv$wingRuntime();
            assertNotNull(rt);
            assertTrue(WingFlight.owns(plane));
            assertSame(WingAirframes.resolve("superbwarfare:a_10a", true, 5.0), rt.airframe());
            assertEquals(IFlightDynamics.FLYING, fd.sewv$flightMode());
            assertNotEquals(WingProcedureId.SAFETY_HOLD, rt.activeId());
            assertFalse(plane.m_20096_());
            assertTrue(plane.m_20186_() > 100, "y " + plane.m_20186_());
            assertTrue(Math.hypot(plane.m_20185_(), plane.m_20189_()) > 60, "flew " + plane.m_20182_());
            assertTrue(plane.getPower() > 0);

            // The client's copy of the plane (the server's id, as the entity sync gives it),
            // flown by its copy of the pilot, draws the roll the server sends with its model's engine.
            ClientLevel cl = h.client.f_91073_;
            VehicleEntity copy = (VehicleEntity) cl.m_6815_(plane.m_19879_());
            assertNotSame(plane, copy);
            IFlightDynamics cfd = (IFlightDynamics) copy;
            h.tick(20); // one pose heartbeat
            assertEquals(IFlightDynamics.FLYING, cfd.sewv$flightMode());
            assertFalse(Float.isNaN(cfd.sewv$clientRoll()));
            assertEquals(cfd.sewv$clientRoll(), copy.getRoll(), 1e-4);
            assertNotEquals(0.0f, copy.getPropellerRot()); // turned by the synched power
            assertEquals(Long.MIN_VALUE, fd.sewv$clientRollTime()); // the pose went to the copy, not the server's hull

            SewvConfig.WING_FLIGHT_MODEL.set(false);
            h.tick(1);
            assertNull(fd.sewv$wingRuntime());
            assertTrue(plane.getPower() >= 1.0f);
            assertEquals(Long.MIN_VALUE, cfd.sewv$clientRollTime());
        } finally {
            SewvConfig.WING_FLIGHT_MODEL.set(true);
            h.player.m_6021_(0.5, 64, 0.5);
            plane.m_146870_();
        }
    }

    /** An attack helicopter's pilot holds a heli runtime and climbs to fight. */
    @Test
    void unitPilotFliesHelicopter() {
        Host h = Host.boot();
        VehicleEntity heli = ModEntities.AH_6.get().m_20615_(h.level);
        heli.m_6034_(20.5, 64, 20.5);
        h.level.m_7967_(heli);
        AbstractUnit ru = pilot(h, heli);
        IFlightDynamics fd = (IFlightDynamics) heli;
        try {
            ru.m_6710_(h.player);
            h.tick(80);
            HeliRuntime rt = fd.sewv$heliRuntime();
            assertNotNull(rt);
            assertEquals(ru.m_19879_(), rt.pilotId);
            assertFalse(rt.transport);
            assertTrue(heli.m_20186_() > 66, "y " + heli.m_20186_());
            ru.m_8127_();
            h.tick(3);
            assertNull(ru.m_20202_());
            assertNull(fd.sewv$heliRuntime());
        } finally {
            heli.m_146870_();
            ru.m_146870_();
        }
    }

    /**
     * The selector's precedence (home before targets, ingress until
     * established, transit/orbit hysteresis), the airframe table's row and role fallbacks, and the
     * trim rules (no lift below stall, flaps lower the stall, top speed takes full throttle).
     */
    @Test
    void flightRules() {
        Host.boot();
        WingSituation s = new WingSituation();
        s.targetValid = true;
        s.targetDistance = 300;
        s.hasAnchor = true;
        s.leash = WingSituation.Leash.RETURN;
        assertEquals(WingProcedureId.RTB, WingModeSelector.select(s).id());
        s.leash = WingSituation.Leash.FREE;
        assertEquals(WingProcedureId.INGRESS, WingModeSelector.select(s).id());
        s.targetDistance = 100;
        s.established = true;
        assertEquals(WingProcedureId.ATTACK_DIVE, WingModeSelector.select(s).id());
        s.active = WingProcedureId.ATTACK_DIVE;
        assertEquals(WingProcedureId.BREAK, WingModeSelector.select(s).id());
        s.targetValid = false;
        s.hasDestination = true;
        s.destDistance = 2.0 * s.orbitRadius;
        s.active = WingProcedureId.TRANSIT;
        assertEquals(WingProcedureId.TRANSIT, WingModeSelector.select(s).id());
        s.active = WingProcedureId.ORBIT;
        assertEquals(WingProcedureId.ORBIT, WingModeSelector.select(s).id());

        WingAirframe jet = WingAirframes.resolve("superbwarfare:a_10a", true, 5.0);
        assertEquals("attack_jet", jet.name);
        assertEquals("gunship", WingAirframes.resolve("other:big_plane", true, 20.0).name);
        assertEquals("light_prop", WingAirframes.resolve("other:cub", false, 1.0).name);

        double g = 32.0, vs = AeroModel.stallSpeed(jet, g, 1.225, 0.0);
        assertTrue(AeroModel.stallSpeed(jet, g, 1.225, 1.0) < vs);
        assertFalse(WingTrim.solve(jet, g, 1.225, 0.8 * vs, 0, 0, 0, 0).liftOk());
        assertTrue(WingTrim.solve(jet, g, 1.225, 1.3 * vs, 0, 0, 0, 0).feasible());
        double top = WingTrim.topSpeed(jet, g, 1.225);
        assertTrue(top > 1.3 * vs);
        assertEquals(1.0, WingTrim.solve(jet, g, 1.225, top, 0, 0, 0, 0).throttle(), 0.01);
    }
}
