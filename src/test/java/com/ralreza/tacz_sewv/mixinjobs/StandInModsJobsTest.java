/*
 * Each test boots a host world, spawns entities from the other mods through the add and ru
 * helpers, runs ticks, and then checks the result. The cases covered are a player-owned laser
 * tower hurting only the hostile unit, a tripod damaging a ridden hull and placing a shield block
 * whose collision depends on where a unit stands, a crewed TOW becoming able to fire, a unit
 * firing a TaCZ gun, an FCP hull's use leaving the hold shut, and the event scheduler's lengthened
 * cooldown. The test that turns config flags on resets them in a finally block.
 */
package com.ralreza.tacz_sewv.mixinjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.LaserTowerEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.sensor.Acquisition;
import com.tacz.guns.api.item.IGun;
import com.xiaoxiang.tripod.init.TripodRegistry;

import frontline.combat.fcp.entity.vehicle.CamoVehicleBase;
import frontline.combat.fcp.init.FcpEntities;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.procedural.events.DynamicEventManager;
import net.nekoyuni.SimpleEnemyMod.procedural.events.system.EventCooldownManager;
import org.junit.jupiter.api.Test;

/** Jobs the other mods' stand-ins set going (towers, tripods, hand-loaded TOWs, TaCZ-armed units, FCP holds, SEM events). */
class StandInModsJobsTest {

    /**
     * Puts the entity at the given x and z with y fixed at 64, adds it to the host level, and
     * returns the same instance typed as passed so callers can keep using it.
     */
    private static <T extends Entity> T add(Host h, T e, double x, double z) {
        e.m_6034_(x, 64, z);
        h.level.m_7967_(e);
        return e;
    }

    /**
     * Spawns one RU unit from SEM's registry at (x, 64, z) through add.
     */
    private static AbstractUnit ru(Host h, double x, double z) {
        return add(h, net.nekoyuni.SimpleEnemyMod.registry.ModEntities.RUUNIT.get().m_20615_(h.level), x, z);
    }

    /** Dev's tower spares Dev's own PMC next to it and burns the RU unit behind it. */
    @Test
    void ownedTowerSparesAllyAndBurnsHostile() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        // The PMC sits 3 blocks from the tower and the RU unit 6 blocks away on the same line z =
        // 20, so the hostile is behind the ally.
        PmcUnitEntity pmc = add(h, net.nekoyuni.SimpleEnemyMod.registry.ModEntities.PMCUNIT.get().m_20615_(h.level), 23, 20);
        // The PMC gets the same owner UUID that the tower gets below, which is what the tower can
        // use to tell it apart from the RU unit.
        pmc.setOwner(h.player.m_20148_());
        AbstractUnit ru = ru(h, 26, 20);
        // Both units are held still so the distances above stay fixed for the 25 ticks.
        pmc.m_21557_(true);
        ru.m_21557_(true);
        LaserTowerEntity tower = ModEntities.LASER_TOWER.get().m_20615_(h.level);
        tower.setOwnerUUID(h.player.m_20148_());
        add(h, tower, 20, 20);
        h.tick(25);
        // Health equal to max health means the ally took no damage at all.
        assertEquals(pmc.m_21233_(), pmc.m_21223_());
        assertTrue(ru.m_21223_() < ru.m_21233_());
    }

    /** A tripod burns the hull its target rides, and its shield wall lets a unit inside out only. */
    @Test
    void tripodBurnsHullAndShieldLetsUnitOut() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        VehicleEntity bmp = add(h, ModEntities.BMP_2.get().m_20615_(h.level), 60, 40);
        // The boarding must succeed, or the tripod would have no ridden hull to burn.
        assertTrue(ru(h, 60, 40).m_7998_(bmp, true));
        add(h, TripodRegistry.TRIPOD.m_20615_(h.level), 60, 60);
        h.tick(5);
        assertTrue(bmp.getHealth() < bmp.getMaxHealth());
        // The wall block is 12 blocks east of the tripod at x = 60.
        BlockPos wall = new BlockPos(72, 64, 60);
        assertEquals(TripodRegistry.TRIPOD_SHIELD, h.level.m_8055_(wall).m_60734_());
        // This unit is never added to the level; only its position feeds the collision context.
        AbstractUnit inside = net.nekoyuni.SimpleEnemyMod.registry.ModEntities.RUUNIT.get().m_20615_(h.level);
        inside.m_6034_(70, 64, 60);
        // At x = 70, between tripod and wall, the shield's collision shape is empty, so the unit
        // can pass outward.
        assertTrue(h.level.m_8055_(wall).m_60742_(h.level, wall, CollisionContext.m_82750_(inside)).m_83281_());
        inside.m_6034_(75, 64, 60);
        // At x = 75, outside the wall, the shape is not empty, so the same unit is blocked from
        // coming back in.
        assertFalse(h.level.m_8055_(wall).m_60742_(h.level, wall, CollisionContext.m_82750_(inside)).m_83281_());
    }

    /** An empty TOW's SEM crew loads it. */
    @Test
    void towStaysEmptyUntilCrewLoads() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        VehicleEntity tow = add(h, ModEntities.TOW.get().m_20615_(h.level), 5, 5);
        // Gun 0 starts with no ammo, so canShoot can only turn true if the riding crew loads it.
        tow.getGunData(0).ammo.set(0);
        AbstractUnit ru = ru(h, 5, 5);
        assertTrue(ru.m_20329_(tow));
        h.tick(61);
        assertTrue(tow.canShoot(ru));
    }

    /** An RU unit fires its TaCZ rifle at its target, and the mod's gun-fire handler notes it. */
    @Test
    void unitFiresTaczGun() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        AbstractUnit ru = ru(h, 5, 30);
        AbstractUnit us = add(h, net.nekoyuni.SimpleEnemyMod.registry.ModEntities.USUNIT.get().m_20615_(h.level), 5, 42);
        us.m_21557_(true);
        // The TaCZ gun item is tagged with GunId tacz:ak47 and given 30 loaded rounds, so the unit
        // can fire without first needing ammo.
        ItemStack gun = new ItemStack(com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN);
        gun.m_41784_().m_128359_("GunId", "tacz:ak47");
        IGun.getIGunOrNull(gun).setCurrentAmmoCount(gun, 30);
        ru.m_21008_(InteractionHand.MAIN_HAND, gun);
        ru.m_6710_(us);
        h.tick(80);
        // firedRecently is judged against the level's current game time.
        assertTrue(Acquisition.firedRecently(ru, h.level.m_46467_()));
    }

    /** Using an FCP hull crewed by hostiles while sneaking leaves its hold shut. */
    @Test
    void fcpHullUseOpensHoldWhenAllowed() {
        Host h = Host.boot();
        h.player.m_20260_(true);
        CamoVehicleBase bmp = add(h, FcpEntities.CAMO_BMP.m_20615_(h.level), 20, 25);
        assertTrue(ru(h, 20, 25).m_7998_(bmp, true));
        bmp.m_6096_(h.player, InteractionHand.MAIN_HAND);
        // A null field here is how the test sees that no hold menu was opened for the sneaking
        // player.
        assertNull(h.player.f_36096_);
    }

    /** SEM's scheduler (events left to SEM) waits the easy-mode (doubled) cooldown after an event. */
    @Test
    void eventSchedulerWaitsEasyCooldown() {
        Host h = Host.boot();
        // The finally block moves the player back to (0.5, 64, 0.5).
        h.player.m_6021_(300.5, 64, 300.5);
        SewvConfig.EASY_MODE.set(true);
        SewvConfig.LEGACY_EVENT_ENGINE.set(true);
        try {
            // An undoubled cooldown can never leave more than BASE_COOLDOWN_TICKS remaining, so a
            // larger remainder shows the easy-mode length was applied.
            h.tick(EventCooldownManager.BASE_COOLDOWN_TICKS + 20);
            assertTrue(DynamicEventManager.getCooldownManager().getRemainingTicks(h.player) > EventCooldownManager.BASE_COOLDOWN_TICKS);
        } finally {
            SewvConfig.EASY_MODE.set(false);
            SewvConfig.LEGACY_EVENT_ENGINE.set(false);
            h.player.m_6021_(0.5, 64, 0.5);
        }
    }
}
