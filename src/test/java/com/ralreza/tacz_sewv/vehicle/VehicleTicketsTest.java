package com.ralreza.tacz_sewv.vehicle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.ralreza.tacz_sewv.config.SewvConfig;

import host.Host;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import org.junit.jupiter.api.Test;

/** Chunk tickets of piloted hulls. */
class VehicleTicketsTest {

    /**
     * A unit-flown A-10 keeps forcing the chunk it flies in once Dev is far away, so it
     * flies on across chunks; when its pilot goal stops, the chunk is released.
     */
    @Test
    void pilotedPlaneForcesItsChunkFarFromDev() {
        Host h = Host.boot();
        VehicleEntity plane = ModEntities.A_10A.get().m_20615_(h.level);
        plane.m_6034_(0.5, 160, 0.5);
        plane.m_20334_(0, 0, 1.5);
        h.level.m_7967_(plane);
        AbstractUnit ru = net.nekoyuni.SimpleEnemyMod.registry.ModEntities.RUUNIT.get().m_20615_(h.level);
        ru.m_6034_(0.5, 160, 0.5);
        h.level.m_7967_(ru);
        assertTrue(ru.m_7998_(plane, true));
        try {
            h.tick(10);
            h.player.m_6021_(-5000.5, 64, -5000.5);
            Vec3 left = plane.m_20182_();
            h.tick(60);
            assertTrue(plane.m_20182_().m_82554_(left) > 32, "flew " + left + " -> " + plane.m_20182_());
            long chunk = new ChunkPos(plane.m_20183_()).m_45588_();
            assertTrue(h.level.m_8902_().contains(chunk));
            assertFalse(h.level.m_8902_().contains(new ChunkPos(net.minecraft.core.BlockPos.m_274446_(left)).m_45588_()));
            SewvConfig.WING_FLIGHT_MODEL.set(false);
            h.tick(2); // goals are reselected every other tick
            assertFalse(h.level.m_8902_().contains(chunk));
            assertFalse(h.level.m_8902_().contains(new ChunkPos(plane.m_20183_()).m_45588_()));
        } finally {
            SewvConfig.WING_FLIGHT_MODEL.set(true);
            h.player.m_6021_(0.5, 64, 0.5);
            plane.m_146870_();
            ru.m_146870_();
        }
    }
}
