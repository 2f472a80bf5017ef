package com.ralreza.tacz_sewv.infantry;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The commander recall of dismounted riders, through the crew goals of the running mod. */
class CarrierRecallRidersTest {

    private static <T extends Entity> T spawn(Host host, EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(host.level);
        e.m_6034_(x, y, z);
        host.level.m_7967_(e);
        return e;
    }

    /** INFANTRY-9: riders still holding the enemy that was just killed are called back aboard. */
    @Test
    void ridersHoldingDeadTargetReboard() {
        Host host = Host.boot();
        host.player.m_143403_(GameType.CREATIVE);
        VehicleEntity bmp = spawn(host, com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get(), -60.5, 64, 60.5);
        AbstractUnit[] crew = new AbstractUnit[4];
        for (int i = 0; i < crew.length; i++) {
            crew[i] = spawn(host, ModEntities.RUUNIT.get(), bmp.m_20185_(), 64, bmp.m_20189_());
            assertTrue(crew[i].m_20329_(bmp));
        }
        AbstractUnit enemy = spawn(host, ModEntities.USUNIT.get(), -60.5, 64, 220.5);
        crew[0].m_6710_(enemy);
        host.tick(20);
        assertNull(crew[2].m_20202_());
        assertNull(crew[3].m_20202_());

        crew[2].m_6710_(enemy);
        crew[3].m_6710_(enemy);
        enemy.m_6074_();
        host.tick(200);
        assertSame(bmp, crew[2].m_20202_());
        assertSame(bmp, crew[3].m_20202_());
    }
}
