package com.ralreza.tacz_sewv.infantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.march.March;
import com.ralreza.tacz_sewv.entity.ai.march.MarchRegistry;

import host.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** Marches and the unit AI LOD, through the mod as it joins them on the stand-in host. */
class MarchJobsTest {

    private static <T extends Entity> T spawn(Host h, EntityType<T> type, double x, double z) {
        T e = type.m_20615_(h.level);
        e.m_6034_(x, 64, z);
        h.level.m_7967_(e);
        return e;
    }

    /** An RU unit driving a fresh BMP-2 at (x, z). */
    private static AbstractUnit driver(Host h, double x, double z) {
        Entity hull = spawn(h, ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("superbwarfare", "bmp_2")), x, z);
        AbstractUnit u = spawn(h, ModEntities.RUUNIT.get(), x, z);
        assertTrue(u.m_20329_(hull));
        return u;
    }

    /** Idle RU hulls with a foot unit nearby set out as a travel column and stop on contact. */
    @Test
    void idleColumnSetsOutAndStopsOnContact() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        SewvConfig.AUTO_BOARD_ENABLED.set(false);   // the foot unit stays on foot
        try {
            AbstractUnit lead = driver(h, 40, 0), second = driver(h, 50, 0);
            AbstractUnit foot = spawn(h, ModEntities.RUUNIT.get(), 45, 6);
            h.tick(260);
            March march = MarchRegistry.marchOf(lead.m_19879_());
            assertNotNull(march);
            assertEquals(March.Kind.IDLE_TRAVEL, march.kind());
            assertSame(march, MarchRegistry.marchOf(second.m_19879_()));
            assertSame(march, MarchRegistry.marchOf(foot.m_19879_()));

            Vec3 hullAt = lead.m_20202_().m_20182_(), footAt = foot.m_20182_();
            h.tick(300);   // the column waits for the foot unit to close up, then moves off
            assertTrue(lead.m_20202_().m_20182_().m_82554_(hullAt) > 5);
            assertTrue(foot.m_20182_().m_82554_(footAt) > 5);

            second.m_6710_(spawn(h, ModEntities.USUNIT.get(), 45, 40));
            h.tick(1);
            assertFalse(MarchRegistry.isMarching(lead.m_19879_()));
            assertFalse(MarchRegistry.isMarching(foot.m_19879_()));
        } finally {
            SewvConfig.AUTO_BOARD_ENABLED.set(true);
        }
    }

    /**
     * A unit far from the player is tiered far and its selector passes are skipped
     * until damage wakes it; a unit riding a hull is exempt (on-foot AI suppressed).
     */
    @Test
    void farUnitsAreThrottledAndWake() {
        Host h = Host.boot();
        SewvConfig.UNIT_LOD_ENABLED.set(true);
        SewvConfig.UNIT_LOD_NEAR_BLOCKS.set(16.0);
        SewvConfig.UNIT_LOD_FAR_BLOCKS.set(32.0);
        try {
            AbstractUnit far = spawn(h, ModEntities.RUUNIT.get(), 60, 0);
            driver(h, 60, 20);
            h.tick(21);
            h.command("sewv debug lod");
            h.tick(40);
            h.command("sewv debug lod");
            String report = Host.OUTPUT.get(Host.OUTPUT.size() - 1);
            assertTrue(report.contains("enabled=true tiers full=0 mid=0 far=1 exempt=1"), report);
            assertFalse(report.contains("skipped=0 "), report);

            far.m_6469_(h.level.m_269111_().m_269264_(), 1.0f);
            h.command("sewv debug lod");
            assertTrue(Host.OUTPUT.get(Host.OUTPUT.size() - 1).endsWith("wakes=1"));
        } finally {
            SewvConfig.UNIT_LOD_ENABLED.set(false);
            SewvConfig.UNIT_LOD_NEAR_BLOCKS.set(128.0);
            SewvConfig.UNIT_LOD_FAR_BLOCKS.set(256.0);
        }
    }
}
