package com.ralreza.tacz_sewv.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.ralreza.tacz_sewv.compat.fcp.FcpCompat;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.compat.lv.LvEvents;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.BoardOrders;
import com.ralreza.tacz_sewv.spawn.SpawnDeny;
import com.ralreza.tacz_sewv.spawn.TankSpawner;
import com.ralreza.tacz_sewv.util.WorldVehiclePools;
import host.Host;
import java.util.List;
import java.util.function.IntSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.config.common.TacticalAiConfig;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.Test;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;

/** The COMPAT jobs, each through the mod as TaczSewv joins it on the stand-in host (the other mods' stand-ins present). */
class CompatJobsTest {

    private static Entity spawn(Host h, String id, double x, double z) {
        Entity e = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(h.level);
        e.m_6034_(x, 64, z);
        h.level.m_7967_(e);
        return e;
    }

    private static AbstractUnit unit(Host h, EntityType<? extends AbstractUnit> type, double x, double z) {
        AbstractUnit u = type.m_20615_(h.level);
        u.m_6034_(x, 64, z);
        h.level.m_7967_(u);
        return u;
    }

    /** An RU-crewed LV BTR-80 at (x, 64, z). */
    private static Entity crewedBtr(Host h, int x, int z) {
        return LvCompat.spawnCrewed(h.level, new BlockPos(x, 64, z), TankSpawner.TankFaction.RU, null,
                "ywzj_vehicle:btr80", WorldVehiclePools.Category.GROUND);
    }

    /** The first weapon of an LV hull's turret. */
    private static AbstractVehicleWeapon<?> heavyGun(Entity hull) {
        WeaponUnit turret = (WeaponUnit) ((AbstractVehicle) hull).getPartUnits().stream()
                .filter(p -> p instanceof WeaponUnit).findFirst().orElseThrow();
        return turret.getIndexedWeapons().get(0);
    }

    /** LV support is on with the mod present; its AI follows the config. */
    @Test
    void lvGateFollowsPresenceAndConfig() {
        Host.boot();
        assertTrue(LvCompat.present());
        assertTrue(LvCompat.aiEnabled());
        SewvConfig.LV_AI_ENABLED.set(false);
        try {
            assertFalse(LvCompat.aiEnabled());
        } finally {
            SewvConfig.LV_AI_ENABLED.set(true);
        }
    }

    /** LV hulls are told apart from SBW hulls; a tank has a profile, a rotorcraft none; a rider on a hull is LV crew. */
    @Test
    void lvHullQueries() {
        Host h = Host.boot();
        Entity tank = spawn(h, "ywzj_vehicle:t90", 10, 10);
        Entity heli = spawn(h, "ywzj_vehicle:mi24", 30, 10);
        Entity bmp = spawn(h, "superbwarfare:bmp_2", 10, 30);
        assertTrue(LvCompat.isLvHull(tank) && LvCompat.isArmouredHull(tank));
        assertFalse(LvCompat.isLvHull(bmp));
        assertNotNull(LvCompat.profileOf(tank));
        assertNull(LvCompat.profileOf(heli));
        AbstractUnit ru = unit(h, ModEntities.RUUNIT.get(), 10, 12);
        assertTrue(ru.m_7998_(tank, true));
        assertTrue(LvCompat.isLvCrew(ru));
    }

    /** A unit finds the nearest empty hull, but not one a player drove (unless stealing is on). */
    @Test
    void lvAbandonedHullSearch() {
        Host h = Host.boot();
        AbstractUnit ru = unit(h, ModEntities.RUUNIT.get(), 40, 40);
        Entity near = spawn(h, "ywzj_vehicle:btr80", 46, 40);
        Entity far = spawn(h, "ywzj_vehicle:btr80", 40, 60);
        assertSame(near, LvCompat.findAbandoned(ru, 32));
        near.getPersistentData().m_128379_(LvEvents.TAG_PLAYER_DRIVEN, true);
        assertSame(far, LvCompat.findAbandoned(ru, 32));
    }

    /** The catalogue lists crewable kinds sorted, describes them, and pools them by kind. */
    @Test
    void lvCatalogue() {
        Host h = Host.boot();
        assertEquals(List.of("ywzj_vehicle:btr80", "ywzj_vehicle:mi24", "ywzj_vehicle:patrol_boat", "ywzj_vehicle:t90"),
                LvCompat.catalogIds());
        assertArrayEquals(new String[] {"T-90", "Track"}, LvCompat.describe("ywzj_vehicle:t90"));
        assertEquals(WorldVehiclePools.Category.SURFACE, LvCompat.categoryOf("ywzj_vehicle:patrol_boat"));
        assertEquals(WorldVehiclePools.Category.ROTOR, LvCompat.categoryOf("ywzj_vehicle:mi24"));
        assertTrue(LvCompat.isLvVehicleId("ywzj_vehicle:su25") && !LvCompat.isCrewableId("ywzj_vehicle:su25", WorldVehiclePools.Category.GROUND));
        spawn(h, "ywzj_vehicle:btr80", 50, 50);
        assertTrue(LvCompat.anyHullIn(h.level, new AABB(45, 60, 45, 55, 70, 55)));
    }

    /** A crewed LV spawn seats one unit per seat once the hull has ticked; a wrong pool is refused. */
    @Test
    void lvCrewedSpawn() {
        Host h = Host.boot();
        Entity hull = LvCompat.spawnCrewed(h.level, new BlockPos(20, 64, -20), TankSpawner.TankFaction.RU, null,
                "ywzj_vehicle:btr80", WorldVehiclePools.Category.GROUND);
        assertNotNull(hull);
        h.tick(3);
        assertEquals(4, hull.m_20197_().size());
        SpawnDeny.clear();
        assertNull(LvCompat.spawnCrewed(h.level, new BlockPos(20, 64, -20), TankSpawner.TankFaction.RU, null,
                "ywzj_vehicle:patrol_boat", WorldVehiclePools.Category.GROUND));
        assertEquals("Could not spawn: nothing fitting in the vehicle pool", SpawnDeny.component().getString());
    }

    /** A pool holding an LV id spawns a crewed LV hull through TankSpawner. */
    @Test
    void poolLvIdSpawnsThroughTankSpawner() {
        Host h = Host.boot();
        Entity hull = TankSpawner.spawnGroundWithCrewFromPoolAt(h.level, new BlockPos(-30, 64, 30),
                TankSpawner.TankFaction.US, null, null, List.of("ywzj_vehicle:btr80"));
        assertTrue(LvCompat.isLvHull(hull));
        h.tick(3);
        assertEquals(4, hull.m_20197_().size());
    }

    /** A player mounting an LV hull marks it player-driven; a unit's dismount is refused on the hull's first tick only. */
    @Test
    void lvPlayerMountTagsHull() {
        Host h = Host.boot();
        Entity hull = spawn(h, "ywzj_vehicle:btr80", 3, 3);
        AbstractUnit ru = unit(h, ModEntities.RUUNIT.get(), 3, 5);
        assertTrue(h.player.m_7998_(hull, true) && ru.m_7998_(hull, true));
        assertTrue(hull.getPersistentData().m_128471_(LvEvents.TAG_PLAYER_DRIVEN));
        h.tick(1);
        ru.m_8127_();
        assertSame(hull, ru.m_20202_());
        h.tick(1);
        ru.m_8127_();
        assertNull(ru.m_20202_());
    }

    /** The PMC in seat 0 drives its LV hull toward the point it was ordered to. */
    @Test
    void lvDriverHeadsForOrderPoint() {
        Host h = Host.boot();
        AbstractVehicle hull = (AbstractVehicle) spawn(h, "ywzj_vehicle:btr80", 0, -30);
        hull.setEnergy(hull.energyInfo.energyCapacity);
        PmcUnitEntity pmc = (PmcUnitEntity) unit(h, ModEntities.PMCUNIT.get(), 0, -28);
        pmc.setOwner(h.player.m_20148_());
        assertTrue(pmc.m_7998_(hull, true));
        Vec3 goal = new Vec3(60, 64, -30);
        pmc.setMoveToTarget(goal);
        pmc.setOrder(OrderType.MOVE_TO_POSITION);
        double before = hull.m_20182_().m_82554_(goal);
        h.tick(100);
        assertTrue(hull.m_20182_().m_82554_(goal) < before - 10, hull.m_20182_() + " from " + before);
    }

    /** The crew's gunner picks up an enemy in sight and fires on it. */
    @Test
    void lvGunnerEngagesEnemy() {
        Host h = Host.boot();
        Entity hull = crewedBtr(h, -40, 0);
        h.tick(2);
        AbstractUnit enemy = unit(h, ModEntities.USUNIT.get(), -40, 25);
        h.tick(100);
        assertTrue(!enemy.m_6084_() || enemy.m_21223_() < enemy.m_21233_(), "enemy untouched");
        AbstractVehicleWeapon<?> heavy = heavyGun(hull);
        assertTrue(heavy.getRemainAmmo() < heavy.getMaxCapacity(), "the hull's gun never fired");
    }

    /** The gunner holds fire across an allied LV hull on the line. */
    @Test
    void lvGunnerHoldsFireAcrossAlliedHull() {
        Host h = Host.boot();
        Entity hull = crewedBtr(h, -100, 100);
        h.tick(2);
        assertTrue(unit(h, ModEntities.RUUNIT.get(), -100, 114).m_7998_(spawn(h, "ywzj_vehicle:btr80", -100, 112), true));
        unit(h, ModEntities.USUNIT.get(), -100, 125);
        h.tick(100);
        AbstractVehicleWeapon<?> heavy = heavyGun(hull);
        assertEquals(heavy.getMaxCapacity(), heavy.getRemainAmmo(), "fired across the allied hull");
    }

    /** Crew bail out of a hull at 15 % health or less, not before. */
    @Test
    void lvCrewBailsOutOfWrittenOffHull() {
        Host h = Host.boot();
        AbstractVehicle hull = (AbstractVehicle) spawn(h, "ywzj_vehicle:btr80", -20, -40);
        AbstractUnit ru = unit(h, ModEntities.RUUNIT.get(), -20, -38);
        assertTrue(ru.m_7998_(hull, true));
        hull.m_6469_(h.level.m_269111_().m_269264_(), hull.getMaxHealth() * 0.5f);
        h.tick(3);
        assertSame(hull, ru.m_20202_());
        hull.m_6469_(h.level.m_269111_().m_269264_(), hull.getMaxHealth() * 0.4f);
        h.tick(3);
        assertNull(ru.m_20202_());
    }

    /** A PMC ordered aboard walks to an LV hull and mounts it, passenger-only off the driver seat; a full hull is reported to the owner. */
    @Test
    void lvBoardOrder() {
        Host h = Host.boot();
        AbstractVehicle hull = (AbstractVehicle) spawn(h, "ywzj_vehicle:btr80", -60, 10);
        PmcUnitEntity pmc = (PmcUnitEntity) unit(h, ModEntities.PMCUNIT.get(), -60, 22); // no owner to follow
        BoardOrders.issueCleared(pmc, hull.m_19879_(), true);
        h.tick(200);
        assertSame(hull, pmc.m_20202_());
        assertTrue(hull.seats.get(0).passengerId == null || hull.seats.get(0).passengerId != pmc.m_19879_());
        Entity full = crewedBtr(h, -80, 10);
        h.tick(3);
        PmcUnitEntity late = (PmcUnitEntity) unit(h, ModEntities.PMCUNIT.get(), -80, 20);
        late.setOwner(h.player.m_20148_());
        int from = Host.OUTPUT.size();
        BoardOrders.issueCleared(late, full.m_19879_(), false);
        h.tick(5);
        assertNull(late.m_20202_());
        assertTrue(Host.OUTPUT.subList(from, Host.OUTPUT.size()).stream()
                .anyMatch(l -> l.startsWith("[chat]") && l.endsWith("gave up: the vehicle is full")), Host.OUTPUT.toString());
    }

    /** FCP (2.0.0 stand-in) is supported; its hulls are recognised, engines held and started, artillery listed. */
    @Test
    void fcpHullOps() {
        Host h = Host.boot();
        assertTrue(FcpCompat.present() && FcpCompat.supported());
        assertFalse(FcpCompat.isSupportedVersion(new DefaultArtifactVersion("1.9.9")));
        VehicleEntity bmp = (VehicleEntity) spawn(h, "fcp:camo_bmp", 60, 0);
        VehicleEntity d30 = (VehicleEntity) spawn(h, "fcp:camo_d30", 70, 0);
        VehicleEntity sbw = (VehicleEntity) spawn(h, "superbwarfare:bmp_2", 80, 0);
        assertTrue(FcpCompat.isFcp(bmp) && !FcpCompat.isFcp(sbw));
        assertTrue(FcpCompat.engineBlocked(bmp));
        FcpCompat.startEngineNow(bmp);
        assertFalse(FcpCompat.engineBlocked(bmp));
        assertTrue(FcpCompat.isArtillery(d30) && !FcpCompat.isArtillery(bmp));
    }

    /** A live tripod threatens RU/US units near it (not PMCs), blocks claims, and its heat ray burns hulls. */
    @Test
    void tripodStandoffAndHeatRay() {
        Host h = Host.boot();
        Entity tripod = spawn(h, "xx_tripod_invasion:tripod", 20, 20);
        AbstractUnit ru = unit(h, ModEntities.RUUNIT.get(), 25, 20);
        AbstractUnit pmc = unit(h, ModEntities.PMCUNIT.get(), 25, 22);
        assertSame(tripod, TripodCompat.threatening(ru, ru, 30));
        assertNull(TripodCompat.threatening(pmc, pmc, 30));
        assertTrue(TripodCompat.blocksClaim(ru, new Vec3(22, 64, 20)));
        VehicleEntity hull = (VehicleEntity) spawn(h, "superbwarfare:bmp_2", 20, 40);
        float before = hull.getHealth();
        h.tick(1); // a world's clock is past 0 when rays fly
        TripodCompat.heatRayHullHits(tripod, new Vec3(20, 65, 36), new Vec3(20, 65, 44), 0);
        assertEquals(before - (18.0F + 0.8F) * 4.0F, hull.getHealth(), 1e-3); // first pulse of a streak, times the hull multiplier
        tripod.m_146870_();
        assertNull(TripodCompat.threatening(ru, ru, 30));
    }

    /** An RU-crewed BMP keeps a tripod past the standoff plus margin; its gunner holds fire into the raised shield. */
    @Test
    void crewedHullKeepsTripodStandoff() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        spawn(h, "xx_tripod_invasion:tripod", 20, 20);
        VehicleEntity bmp = (VehicleEntity) spawn(h, "superbwarfare:bmp_2", 20, 120);
        unit(h, ModEntities.RUUNIT.get(), 22, 120);
        unit(h, ModEntities.RUUNIT.get(), 22, 121);
        IntSupplier rounds = () -> bmp.getGunData(1, 0).ammo.get() + bmp.getGunData(1, 1).ammo.get() + bmp.getGunData(1, 2).ammo.get();
        int before = rounds.getAsInt();
        h.tick(400);
        double d = Math.hypot(bmp.m_20185_() - 20, bmp.m_20189_() - 20);
        assertTrue(d >= TripodCompat.standoff() + TripodCompat.MARGIN && d < 100, "at " + bmp.m_20182_());
        assertEquals(before, rounds.getAsInt(), "no round into the shield");
    }

    /** Ammo resolves only with the mod present, skipping unknown ids and repeats; SEM's ladder flag is read, default true. */
    @Test
    void smallCompatHelpers() {
        Host.boot();
        assertEquals(List.of(), AmmoCompat.resolve(false, "ywzj_vehicle:missile"));
        assertEquals(List.of(ForgeRegistries.ITEMS.getValue(new ResourceLocation("ywzj_vehicle:missile"))),
                AmmoCompat.resolve(true, "ywzj_vehicle:missile", "nope:thing", "ywzj_vehicle:missile"));
        assertTrue(SemConfigProbe.ladderFallbackEnabled());
        CommentedConfig cfg = CommentedConfig.inMemory();
        cfg.set("tactical.enableLadderFallback", false);
        TacticalAiConfig.SPEC.setConfig(cfg);
        assertFalse(SemConfigProbe.ladderFallbackEnabled());
        TacticalAiConfig.ENABLE_LADDER_FALLBACK.set(true); // back to SEM's default for the other tests
        int[] ran = {0};
        FirstAidCompat.withHealthWritesIgnored(Host.boot().player, () -> ran[0]++); // First Aid absent: runs as is
        assertEquals(1, ran[0]);
    }
}
