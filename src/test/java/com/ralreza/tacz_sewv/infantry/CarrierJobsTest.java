/*
 * Checks, in live ticks of a booted Host, that carrier crews react to a target as a group. Each
 * test spawns a hull and a few AbstractUnit riders with the two helpers, gives one unit a target
 * through m_6710_, and advances the clock with host.tick. It then checks m_20202_ on every rider
 * to see who has left the hull and who is back aboard. Both helpers build an entity, place it and
 * add it to host.level before any tick runs, so all entities take part from the first tick.
 */
package com.ralreza.tacz_sewv.infantry;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import host.Host;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The carrier jobs of the infantry (dismount, recall, air drop), through the crew goals of the running mod. */
class CarrierJobsTest {

    /**
     * The helper is generic, so callers get the concrete entity class back without a cast; m_6034_
     * runs before m_7967_, so the entity is placed before the level holds it.
     */
    private static <T extends Entity> T spawn(Host host, EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(host.level);
        e.m_6034_(x, y, z);
        host.level.m_7967_(e);
        return e;
    }

    private static AbstractUnit aboard(Host host, VehicleEntity hull) {
        // The rider spawns at the hull's x and z at height 64, and the assertion stops the test at
        // once if m_20329_ refuses the boarding.
        AbstractUnit u = spawn(host, ModEntities.RUUNIT.get(), hull.m_20185_(), 64, hull.m_20189_());
        assertTrue(u.m_20329_(hull));
        return u;
    }

    /** On contact the carrier stops and its riders step out behind it; once
     *  the enemy is gone they are called back aboard. */
    @Test
    void carrierDismountsOnContactAndRecallsSquad() {
        Host host = Host.boot();
        host.player.m_143403_(GameType.CREATIVE);
        VehicleEntity bmp = spawn(host, com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get(), 20.5, 64, 20.5);
        AbstractUnit driver = aboard(host, bmp), gunner = aboard(host, bmp);
        // Four riders board in this order, and the checks below expect the last two, a and b, to
        // step out while gunner stays in.
        AbstractUnit a = aboard(host, bmp), b = aboard(host, bmp);
        // The enemy is 160 blocks ahead along +z (180.5 − 20.5), so "behind the hull" in the check
        // below means a smaller z than the hull's.
        AbstractUnit enemy = spawn(host, ModEntities.USUNIT.get(), 20.5, 64, 180.5);
        // Only the driver is given the target, so a and b must leave through the carrier's job and
        // not through a target of their own.
        driver.m_6710_(enemy);
        host.tick(20);
        assertNull(a.m_20202_());
        assertNull(b.m_20202_());
        assertSame(bmp, gunner.m_20202_());
        assertTrue(a.m_20189_() < bmp.m_20189_() && b.m_20189_() < bmp.m_20189_(), "out behind the hull");

        // The recall needs the enemy gone; 200 ticks is the time allowed for both riders to board
        // again.
        enemy.m_146870_();
        host.tick(200);
        assertSame(bmp, a.m_20202_());
        assertSame(bmp, b.m_20202_());
    }

    /** A helicopter high over an armoured enemy drops its riders by parachute. */
    @Test
    void helicopterDropsRidersOverArmour() {
        Host host = Host.boot();
        host.player.m_143403_(GameType.CREATIVE);
        // The armoured enemy is a USUNIT seated in a BMP_2, and the AH_6 sits 30 blocks west of it
        // and 36 blocks higher (100 against 64).
        VehicleEntity bmp = spawn(host, com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get(), 60.5, 64, -40.5);
        AbstractUnit crew = spawn(host, ModEntities.USUNIT.get(), 60.5, 64, -40.5);
        assertTrue(crew.m_20329_(bmp));
        VehicleEntity heli = spawn(host, com.atsuishio.superbwarfare.init.ModEntities.AH_6.get(), 30.5, 100, -40.5);
        AbstractUnit pilot = aboard(host, heli), a = aboard(host, heli), b = aboard(host, heli);
        pilot.m_6710_(crew);
        // Only 3 ticks pass, so the drop must start almost at once after the pilot gets its
        // target.
        host.tick(3);
        for (AbstractUnit rider : new AbstractUnit[] {a, b}) {
            assertNull(rider.m_20202_());
            assertTrue(rider.m_21023_(MobEffects.f_19591_), "parachute");
            assertTrue(rider.m_20186_() < heli.m_20186_());
        }
        // The pilot, the one holding the target, stays in the helicopter while the other riders
        // jump.
        assertSame(heli, pilot.m_20202_());
    }

    /** Riders still holding the enemy that was just killed are called back aboard. */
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
        // The enemy is again 160 blocks ahead in +z (220.5 − 60.5).
        AbstractUnit enemy = spawn(host, ModEntities.USUNIT.get(), -60.5, 64, 220.5);
        crew[0].m_6710_(enemy);
        host.tick(20);
        // crew[0] holds the target; crew[2] and crew[3], the last two to board, are the ones
        // expected out.
        assertNull(crew[2].m_20202_());
        assertNull(crew[3].m_20202_());

        // The dismounted riders get the enemy as their own target before m_6074_ runs, so they
        // still hold a dead target when the recall is checked.
        crew[2].m_6710_(enemy);
        crew[3].m_6710_(enemy);
        enemy.m_6074_();
        host.tick(200);
        assertSame(bmp, crew[2].m_20202_());
        assertSame(bmp, crew[3].m_20202_());
    }
}
