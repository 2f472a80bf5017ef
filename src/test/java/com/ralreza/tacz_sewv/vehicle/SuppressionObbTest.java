package com.ralreza.tacz_sewv.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IAcquisition;
import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.List;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.UnitTargetGoal;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** Gunner fire suppresses, box searches find oriented hulls, foot units acquire. */
class SuppressionObbTest {

    /** With the bus on, a BMP gunner's fire suppresses the rifleman it shoots at. */
    @Test
    void gunnerShotSuppressesTarget() {
        Host h = Host.boot();
        VehicleEntity bmp = com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
        bmp.m_6034_(120.5, 64, 120.5);
        h.level.m_7967_(bmp);
        RUunitEntity driver = ModEntities.RUUNIT.get().m_20615_(h.level);
        RUunitEntity gunner = ModEntities.RUUNIT.get().m_20615_(h.level);
        USunitEntity rifleman = ModEntities.USUNIT.get().m_20615_(h.level);
        rifleman.m_6034_(120.5, 64, 150.5);
        for (Entity e : List.of(driver, gunner, rifleman)) {
            if (e != rifleman) e.m_6034_(120.5, 64, 118);
            h.level.m_7967_(e);
        }
        SewvConfig.SUPPRESSION_BUS_ENABLED.set(true);
        try {
            driver.m_7998_(bmp, true);
            gunner.m_7998_(bmp, true);
            float most = 0;
            for (int i = 0; i < 80 && most == 0; i++) {
                gunner.m_6710_(rifleman);
                h.tick(1);
                most = Math.max(most, rifleman.getGenericSuppressionLevel());
            }
            assertTrue(most > 0, "no suppression from the gunner's fire");
        } finally {
            SewvConfig.SUPPRESSION_BUS_ENABLED.set(false);
            for (Entity e : List.of(bmp, driver, gunner, rifleman)) e.m_146870_();
        }
    }

    /** A level box search finds a turned hull through its oriented box, outside its bounding box, until it leaves. */
    @Test
    void boxSearchFindsHullByObb() {
        Host h = Host.boot();
        VehicleEntity bmp = com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
        bmp.m_6034_(-120, 64, 40);
        bmp.m_146922_(45.0f);
        h.level.m_7967_(bmp);
        try {
            // The turned body's corner reaches 2.47 along x, its bounding box only 1.75.
            AABB corner = new AABB(-117.9, 64.5, 39.95, -117.8, 64.6, 40.05);
            assertFalse(bmp.m_20191_().m_82381_(corner));
            assertEquals(List.of(bmp), h.level.m_6249_(null, corner, e -> true));
            assertTrue(h.level.m_6249_(bmp, corner, e -> true).isEmpty());
            assertTrue(h.level.m_6249_(null, new AABB(-110, 64, 40, -109, 65, 41), e -> true).isEmpty());
        } finally {
            bmp.m_146870_();
        }
        // A hull that left the level is no longer found by its oriented box.
        assertTrue(h.level.m_6249_(null, new AABB(-117.9, 64.5, 39.95, -117.8, 64.6, 40.05), e -> true).isEmpty());
    }

    /** With the delay on, a unit on foot takes a far hostile only once it has acquired it. */
    @Test
    void footUnitWaitsToAcquire() {
        Host h = Host.boot();
        RUunitEntity ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        ru.m_6034_(-120, 64, -120);
        USunitEntity us = ModEntities.USUNIT.get().m_20615_(h.level);
        us.m_6034_(-120, 64, -90);
        SewvConfig.ACQUISITION_DELAY_ENABLED.set(true);
        SewvConfig.SEM_SCAN_SHARE.set(true);
        try {
            h.level.m_7967_(ru);
            h.level.m_7967_(us);
            IAcquisition acq = (IAcquisition) ru;
            UnitTargetGoal semTargeting = new UnitTargetGoal(ru);
            ru.f_19797_ = 10 - ru.m_19879_() % 10;     // SEM's scan tick for this unit
            assertFalse(semTargeting.m_8036_());
            assertEquals(us.m_19879_(), acq.sewv$getAcqTargetId());
            assertNotNull(acq.sewv$getScanCache());     // the scan went through the shared scan
            h.tick(1);
            assertNull(ru.m_5448_());
            h.tick((int) (acq.sewv$getAcqReadyAt() - h.level.m_46467_()) + 30);
            assertSame(us, ru.m_5448_());
        } finally {
            SewvConfig.ACQUISITION_DELAY_ENABLED.set(false);
            SewvConfig.SEM_SCAN_SHARE.set(false);
            ru.m_146870_();
            us.m_146870_();
        }
    }

    /** Path searches past the level's budget find no path that tick; the next tick has room again. */
    @Test
    void pathSearchesKeepToBudget() {
        Host h = Host.boot();
        RUunitEntity a = ModEntities.RUUNIT.get().m_20615_(h.level);
        RUunitEntity b = ModEntities.RUUNIT.get().m_20615_(h.level);
        a.m_6034_(200, 64, 0);
        b.m_6034_(200, 64, 4);
        SewvConfig.PATH_SEARCHES_PER_TICK.set(1);
        try {
            assertTrue(a.m_21573_().m_26519_(210, 64, 0, 1.0));
            assertFalse(b.m_21573_().m_26519_(210, 64, 4, 1.0));
            h.tick(1);
            assertTrue(b.m_21573_().m_26519_(210, 64, 4, 1.0));
        } finally {
            SewvConfig.PATH_SEARCHES_PER_TICK.set(0);
        }
    }
}
