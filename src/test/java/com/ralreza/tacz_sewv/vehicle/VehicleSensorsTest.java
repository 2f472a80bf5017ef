/*
 * Checks the mod's unit and vehicle AI helpers by spawning units, hulls and planes at fixed
 * coordinates in the Host level and driving a few ticks. The helpers covered are drone locks,
 * retaliation filtering, gunfire hearing, datapack-driven blast suppression, seat weapon choice,
 * plane roles, faction target stacks, acquisition delay, path budgets and gear choice. Tests that
 * change a SewvConfig switch or the saved target stack set it back in a finally block, and spawned
 * entities are removed there so they do not linger in the level for later tests. The pack helper
 * builds a one-file resource manager for the suppression loader, and contractor spawns an owned
 * PMC unit.
 */
package com.ralreza.tacz_sewv.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import com.ralreza.tacz_sewv.bridge.IHelicopterPilot;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.MobToughness;
import com.ralreza.tacz_sewv.entity.ai.core.PathBudget;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.Round;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.SeatWeaponPicker;
import com.ralreza.tacz_sewv.entity.ai.maneuver.GearChoice;
import com.ralreza.tacz_sewv.entity.ai.plane.PlaneRoleFilter;
import com.ralreza.tacz_sewv.entity.ai.sensor.Acquisition;
import com.ralreza.tacz_sewv.entity.ai.sensor.ContactBoard;
import com.ralreza.tacz_sewv.entity.ai.sensor.ThreatBearing;
import com.ralreza.tacz_sewv.entity.ai.sensor.UnitAcquisition;
import com.ralreza.tacz_sewv.entity.ai.suppression.HullPressure;
import com.ralreza.tacz_sewv.entity.ai.suppression.InfantryArmorDoctrine;
import com.ralreza.tacz_sewv.entity.ai.suppression.SuppressionTable;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetRanker;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetStack;
import com.ralreza.tacz_sewv.entity.unit.UsEngineerEntity;
import com.ralreza.tacz_sewv.item.PlaneRole;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldTargetStack;
import com.tacz.guns.api.event.common.GunFireEvent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import host.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.RUunitEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.USunitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** Unit locks, retaliation, sensing, suppression, targeting and helper jobs. */
class VehicleSensorsTest {

    /** An engineer flying a drone is held still while locked, and moves once released. */
    @Test
    void droneLockFreezesEngineer() {
        Host h = Host.boot();
        // The entity comes from a summon command, so it is found afterwards by searching the box x
        // 0..8, y 60..70, z -24..-16 around the spawn point; get(0) takes the first engineer in
        // that box.
        h.command("summon tacz_sewv:us_engineer 3 64 -20");
        UsEngineerEntity eng = h.level.m_45976_(UsEngineerEntity.class, new AABB(0, 60, -24, 8, 70, -16)).get(0);
        try {
            eng.m_20088_().m_135381_(UsEngineerEntity.DRONE_CONTROL_LOCKED, true);
            // Two ticks pass with the flag already set before the Vec3(0.5, 0, 0) call, so the
            // check that follows covers ticks run under the lock.
            h.tick(2);
            eng.m_20256_(new Vec3(0.5, 0, 0));
            h.tick(1);
            // While locked, m_20185_ must still read the summoned x of 3.0, within 1e-6, after one
            // more tick.
            assertEquals(3.0, eng.m_20185_(), 1e-6);
            eng.m_20088_().m_135381_(UsEngineerEntity.DRONE_CONTROL_LOCKED, false);
            h.tick(2);
            eng.m_20256_(new Vec3(0.5, 0, 0));
            h.tick(1);
            // Once unlocked, the same 0.5 x call must carry the engineer past 3.1 within one tick;
            // the message prints the x reached.
            assertTrue(eng.m_20185_() > 3.1, "x " + eng.m_20185_());
        } finally {
            // Removal sits in finally, so a failed assert still takes the engineer out of the
            // level.
            eng.m_146870_();
        }
    }

    /** Neither the owner's nor a fellow contractor's stray shot is answered, nor does it drop the enemy. */
    @Test
    void retaliationSkipsFriends() {
        Host h = Host.boot();
        // Both contractors get the player's UUID as owner and stand on x 4 at z 30 and z 33, so
        // each is a friend of the player and of the other.
        PmcUnitEntity pmc = contractor(h, h.player.m_20148_(), 30);
        PmcUnitEntity mate = contractor(h, h.player.m_20148_(), 33);
        try {
            // The owner, then a fellow contractor, is passed to m_6703_; after three ticks each
            // time, m_5448_ must still be null.
            pmc.m_6703_(h.player);
            h.tick(3);
            assertNull(pmc.m_5448_());
            pmc.m_6703_(mate);
            h.tick(3);
            assertNull(pmc.m_5448_());
            // A stray shot from a friend leaves the enemy being fought as the target.
            RUunitEntity ru = ModEntities.RUUNIT.get().m_20615_(h.level);
            ru.m_6034_(4, 64, 45);
            h.level.m_7967_(ru);
            // With the RU unit set through m_6710_ first, a later m_6703_ from the owner must not
            // replace it: m_5448_ still returns ru after three ticks.
            pmc.m_6710_(ru);
            pmc.m_6703_(h.player);
            h.tick(3);
            assertEquals(ru, pmc.m_5448_());
            ru.m_146870_();
        } finally {
            pmc.m_146870_();
            mate.m_146870_();
        }
    }

    /** A player's TaCZ shot is noted as fire and heard by hostile units, not by his own. */
    @Test
    void gunfireIsHeardByHostiles() {
        Host h = Host.boot();
        RUunitEntity ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        // The RU unit is hostile to the player while the contractor is owned by him, giving one
        // hearer of each kind.
        ru.m_6034_(-30, 64, 0);
        h.level.m_7967_(ru);
        PmcUnitEntity pmc = contractor(h, h.player.m_20148_(), -10);
        try {
            // The TaCZ event is posted straight on the Forge bus with the empty ItemStack, so no
            // real gun fires; the handler reacts to the event alone.
            MinecraftForge.EVENT_BUS.post(new GunFireEvent(h.player, ItemStack.f_41583_, LogicalSide.SERVER));
            // The asserts run without a tick, so the shot time and the HEARD contacts must already
            // be recorded when post returns.
            assertTrue(Acquisition.firedRecently(h.player, h.level.m_46467_()));
            // Only the first HEARD contact of the RU unit is checked, by identity, against the
            // player.
            assertTrue(ContactBoard.contactsFor(ru, ContactBoard.Source.HEARD).iterator().next() == h.player);
            // The owned contractor must have no HEARD contact at all.
            assertFalse(ContactBoard.contactsFor(pmc, ContactBoard.Source.HEARD).iterator().hasNext());
        } finally {
            ru.m_146870_();
            pmc.m_146870_();
        }
    }

    /**
     * With the bus on, a blast suppresses nothing without a table; with a datapack row it
     * suppresses the unit and puts pressure on the hull in reach; a unit in the hull has an armour tier.
     */
    @Test
    void blastSuppressesByTable() {
        Host h = Host.boot();
        RUunitEntity ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        // The unit at z 3 and the BMP-2 hull at z -3 each sit 3 blocks from the blast centre at
        // (40, 64, 0).
        ru.m_6034_(40, 64, 3);
        h.level.m_7967_(ru);
        VehicleEntity hull = com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
        hull.m_6034_(40, 64, -3);
        h.level.m_7967_(hull);
        // A fresh Loader is reloaded by hand from the pack helper, so the suppression rows come
        // only from the JSON given here; the finally reloads the classpath data folder to restore
        // the usual table.
        SuppressionTable.Loader loader = new SuppressionTable.Loader();
        // The suppression bus is switched on for this test only and switched off again in finally.
        SewvConfig.SUPPRESSION_BUS_ENABLED.set(true);
        try {
            // An empty JSON object leaves the table without rows, so the first blast must add no
            // suppression even with the bus on.
            loader.reload(pack("{}"));
            new CustomExplosion(h.level, null, null, 40, 64, 0, 0.0f, 6.0f).explode();
            assertEquals(0.0f, ru.getGenericSuppressionLevel());
            // A row keyed explosion with amount 0.3 and radius 1.5 makes the same blast suppress
            // the unit 3 blocks away and put pressure on the hull, read at the current game time.
            loader.reload(pack("{\"explosion\": {\"amount\": 0.3, \"radius\": 1.5}}"));
            new CustomExplosion(h.level, null, null, 40, 64, 0, 0.0f, 6.0f).explode();
            assertTrue(ru.getGenericSuppressionLevel() > 0.0f);
            assertTrue(HullPressure.read(hull, h.level.m_46467_()) > 0.0f);
            // On foot the unit's armour tier is 0; after m_7998_ onto the hull it must be above 0.
            assertEquals(0.0f, InfantryArmorDoctrine.tierOf(ru));
            ru.m_7998_(hull, true);
            assertTrue(InfantryArmorDoctrine.tierOf(ru) > 0.0f);
        } finally {
            loader.reload(new host.ClassPathResources("data"));
            SewvConfig.SUPPRESSION_BUS_ENABLED.set(false);
            ru.m_146870_();
            hull.m_146870_();
        }
    }

    /** An IFV gunner takes the machine gun for infantry and a heavier round for a hull's crew. */
    @Test
    void gunnerPicksRoundByTarget() {
        Host h = Host.boot();
        VehicleEntity ifv = com.atsuishio.superbwarfare.init.ModEntities.BMP_2.get().m_20615_(h.level);
        ifv.m_6034_(-60, 64, -30);
        h.level.m_7967_(ifv);
        VehicleEntity car = com.atsuishio.superbwarfare.init.ModEntities.LAV_150.get().m_20615_(h.level);
        car.m_6034_(-60, 64, 0);
        h.level.m_7967_(car);
        RUunitEntity gunner = ModEntities.RUUNIT.get().m_20615_(h.level);
        RUunitEntity foot = ModEntities.RUUNIT.get().m_20615_(h.level);
        RUunitEntity crew = ModEntities.RUUNIT.get().m_20615_(h.level);
        // All three RU units start at (-60, 64, -10), between the IFV at z -30 and the LAV-150 at
        // z 0.
        for (RUunitEntity u : List.of(gunner, foot, crew)) {
            u.m_6034_(-60, 64, -10);
            h.level.m_7967_(u);
        }
        try {
            // foot boards the IFV before the gunner and then leaves through m_8127_, while crew
            // boards the LAV-150, so the two targets are a unit on foot and a unit inside a hull.
            foot.m_7998_(ifv, true);
            gunner.m_7998_(ifv, true);
            foot.m_8127_();
            crew.m_7998_(car, true);
            // decide and last are both keyed on this seat index of the gunner in the IFV.
            int seat = ifv.getSeatIndex(gunner);
            SeatWeaponPicker.Decision soft = SeatWeaponPicker.decide(ifv, seat, foot, gunner);
            // Against the unit on foot the picked round kind must be COAX; against the crew in the
            // car it must be some other kind.
            assertEquals(Round.Kind.COAX, soft.pick().option().round().kind());
            SeatWeaponPicker.Decision hard = SeatWeaponPicker.decide(ifv, seat, crew, gunner);
            assertNotEquals(Round.Kind.COAX, hard.pick().option().round().kind());
            // decide stores its Decision per vehicle and seat, and last returns that same object,
            // so the latest call, hard, is what is read back.
            assertSame(hard, SeatWeaponPicker.last(ifv, seat));
        } finally {
            for (Entity e : List.of(ifv, car, gunner, foot, crew)) e.m_146870_();
        }
    }

    /** A CAS pilot refuses a plane target, a fighter pilot a ground target, AUTO neither. */
    @Test
    void planeRoleFiltersTargets() {
        Host h = Host.boot();
        // Two A-10A planes sit at x 60 and x 80; pilot and flyer each board one, while foot stays
        // on the ground.
        VehicleEntity plane = com.atsuishio.superbwarfare.init.ModEntities.A_10A.get().m_20615_(h.level);
        VehicleEntity other = com.atsuishio.superbwarfare.init.ModEntities.A_10A.get().m_20615_(h.level);
        plane.m_6034_(60, 64, -40);
        other.m_6034_(80, 64, -40);
        PmcUnitEntity pilot = ModEntities.PMCUNIT.get().m_20615_(h.level);
        RUunitEntity flyer = ModEntities.RUUNIT.get().m_20615_(h.level);
        RUunitEntity foot = ModEntities.RUUNIT.get().m_20615_(h.level);
        for (Entity e : List.of(plane, other, pilot, flyer, foot)) {
            // Vehicles keep their own positions; only the three units are moved, to (70, 64, -30).
            if (!(e instanceof VehicleEntity)) e.m_6034_(70, 64, -30);
            h.level.m_7967_(e);
        }
        try {
            pilot.m_7998_(plane, true);
            flyer.m_7998_(other, true);
            // Before any role is set, the flyer in a plane is not rejected.
            assertFalse(PlaneRoleFilter.rejects(pilot, flyer));
            ((IHelicopterPilot) pilot).sewv$setPlaneRole(PlaneRole.CAS);
            // With CAS set, the flyer in a plane is rejected while the unit on foot is not.
            assertTrue(PlaneRoleFilter.rejects(pilot, flyer));
            assertFalse(PlaneRoleFilter.rejects(pilot, foot));
            ((IHelicopterPilot) pilot).sewv$setPlaneRole(PlaneRole.FIGHTER);
            // FIGHTER turns both results around: the flyer is accepted and the unit on foot
            // rejected.
            assertFalse(PlaneRoleFilter.rejects(pilot, flyer));
            assertTrue(PlaneRoleFilter.rejects(pilot, foot));
        } finally {
            for (Entity e : List.of(plane, other, pilot, flyer, foot)) e.m_146870_();
        }
    }

    /** The faction's saved stack ranks its priority rows first though a little farther, and hides excluded ones. */
    @Test
    void targetStackRanksByFaction() {
        Host h = Host.boot();
        // The WorldTargetStack is saved world state, so the US row is kept in before and written
        // back in finally.
        WorldTargetStack store = WorldTargetStack.get(h.level);
        WorldTargetStack.Stack before = store.of(TankSpawner.TankFaction.US);
        // The US priority list puts pmc_unit ahead of ru_unit and excludes armor_stand; the last
        // argument is a predicate that returns false for every id.
        store.set(TankSpawner.TankFaction.US, List.of("simpleenemymod:pmc_unit", "simpleenemymod:ru_unit"),
                List.of("minecraft:armor_stand"), id -> false);
        USunitEntity us = ModEntities.USUNIT.get().m_20615_(h.level);
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        RUunitEntity ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        try {
            TargetStack stack = TargetStack.forUnit(us);
            // A lower rank value marks the earlier priority row, so pmc must rank below ru for the
            // US unit.
            assertTrue(stack.rank(us, pmc) < stack.rank(us, ru));
            assertTrue(stack.excludes(new ArmorStand(EntityType.f_20529_, h.level)));
            // The distance function gives ru 20 and pmc 30, so pmc is 10 farther; sorting with the
            // stack size and maxFactor must still put pmc first on its priority rank.
            List<TargetRanker.Candidate<LivingEntity>> ranked = TargetStack.rank(us, List.of(ru, pmc), e -> e == ru ? 20 : 30);
            TargetRanker.sort(ranked, stack.size(), TargetStack.maxFactor());
            assertSame(pmc, ranked.get(0).ref);
        } finally {
            store.set(TankSpawner.TankFaction.US, before.priority(), before.excluded(), id -> false);
        }
    }

    /**
     * A unit needs time to acquire a new target (less for a recent shooter, more in the
     * dark, none point blank) and points at the nearest hostile it knows of.
     */
    @Test
    void acquisitionDelayAndThreatBearing() {
        Host h = Host.boot();
        RUunitEntity ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        // The RU unit at z -60 and the US unit at z -100 share x and y, so they are 40 blocks
        // apart, inside the 64 passed to nearest.
        ru.m_6034_(-20, 64, -60);
        USunitEntity us = ModEntities.USUNIT.get().m_20615_(h.level);
        us.m_6034_(-20, 64, -100);
        h.level.m_7967_(ru);
        h.level.m_7967_(us);
        SewvConfig.ACQUISITION_DELAY_ENABLED.set(true);
        try {
            h.tick(1);
            Vec3 threat = ThreatBearing.nearest(h.level, ru, ru.m_20182_(), 64);
            // nearest returns the exact position of the US unit as the bearing point.
            assertEquals(us.m_20182_(), threat);
            long now = h.level.m_46467_();
            // Clearing the target with null makes the US unit a new target, so denies holds at the
            // current tick and is lifted once Acquisition.MAX_TICKS have passed.
            ru.m_6710_(null);
            assertTrue(UnitAcquisition.denies(ru, us, now));
            assertFalse(UnitAcquisition.denies(ru, us, now + Acquisition.MAX_TICKS));
            // lit is the base case with arguments 10, 40, WALK, 15, false, false, 0, 0.5; the
            // second set to 5 gives 0, the fourth set to 0 a longer delay and the sixth set to
            // true a shorter one, matching the point-blank, dark and recent-shooter cases of the
            // test's summary.
            int lit = Acquisition.delayTicks(10, 40, Acquisition.Motion.WALK, 15, false, false, 0, 0.5);
            assertEquals(0, Acquisition.delayTicks(10, 5, Acquisition.Motion.WALK, 15, false, false, 0, 0.5));
            assertTrue(Acquisition.delayTicks(10, 40, Acquisition.Motion.WALK, 0, false, false, 0, 0.5) > lit);
            assertTrue(Acquisition.delayTicks(10, 40, Acquisition.Motion.WALK, 15, false, true, 0, 0.5) < lit);
        } finally {
            SewvConfig.ACQUISITION_DELAY_ENABLED.set(false);
            ru.m_146870_();
            us.m_146870_();
        }
    }

    /** Searches beyond the tick's budget are deferred until they waited long enough; a unit is a soft target. */
    @Test
    void pathBudgetPerTick() {
        Host h = Host.boot();
        // The budget is set to 2 searches per tick here, and set back to 0 in finally.
        SewvConfig.PATH_SEARCHES_PER_TICK.set(2);
        try {
            long now = h.level.m_46467_();
            // Two requests at the same tick succeed and the third fails, while a request dated
            // PATH_MAX_WAIT_TICKS earlier still succeeds though the tick's budget is spent.
            for (int i = 0; i < 2; i++) assertTrue(PathBudget.tryAcquire(h.level, now, false));
            assertFalse(PathBudget.tryAcquire(h.level, now, false));
            assertTrue(PathBudget.tryAcquire(h.level, now - SewvConfig.PATH_MAX_WAIT_TICKS.get(), false));
        } finally {
            SewvConfig.PATH_SEARCHES_PER_TICK.set(0);
        }
        // The unit is created but never added to the level; isSoft is asked about the bare
        // instance.
        assertTrue(MobToughness.isSoft(ModEntities.RUUNIT.get().m_20615_(h.level)));
    }

    /** A tracked hull backs onto a goal close astern, and drives forward to one ahead. */
    @Test
    void gearChoiceReversesForGoalAstern() {
        // Both inputs are the same except the first value: PI, the goal astern of the summary,
        // gives REVERSE, and 0.3 gives FORWARD.
        assertEquals(GearChoice.Gear.REVERSE, GearChoice.decide(new GearChoice.Input(Math.PI, 6, 0.45, 0.3, 0.02, 0.02,
                true, 1.0, false, 0.45, 32, false, 0.0)).gear());
        assertEquals(GearChoice.Gear.FORWARD, GearChoice.decide(new GearChoice.Input(0.3, 6, 0.45, 0.3, 0.02, 0.02,
                true, 1.0, false, 0.45, 32, false, 0.0)).gear());
    }

    /** A datapack holding one file, data/test/sewv/suppression/rows.json. */
    private static ResourceManager pack(String json) {
        // Reports the single namespace test, finds no resource by id, and answers every listing,
        // whatever the filter, with one rows.json under the asked folder; the supplier opens a new
        // stream over the JSON bytes on each call.
        return new ResourceManager() {
            public Set<String> m_7187_() { return Set.of("test"); }
            public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
            public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
                return Map.of(new ResourceLocation("test", folder + "/rows.json"),
                        new Resource("test", () -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
            }
        };
    }

    /**
     * Creates a PMC unit at x 4, y 64 and the given z, and sets its owner before adding it to the
     * level.
     */
    private static PmcUnitEntity contractor(Host h, java.util.UUID owner, double z) {
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        pmc.m_6034_(4, 64, z);
        pmc.setOwner(owner);
        h.level.m_7967_(pmc);
        return pmc;
    }
}
