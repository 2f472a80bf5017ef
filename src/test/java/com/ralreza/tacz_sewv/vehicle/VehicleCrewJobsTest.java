package com.ralreza.tacz_sewv.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Aru.Aru.ashvehicle.entity.vehicle.SapsanEntity;
import com.atsuishio.superbwarfare.entity.projectile.HandGrenadeEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.block.TeamBaseBlockEntity;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.compat.PlayerReviveCompat;
import com.ralreza.tacz_sewv.entity.ai.goal.DriveVehicleGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.StackTargetGoal;
import com.ralreza.tacz_sewv.entity.ai.goal.VehicleTargetScanGoal;
import com.ralreza.tacz_sewv.heli.IFlightDynamics;
import com.ralreza.tacz_sewv.init.ModBlocks;
import com.ralreza.tacz_sewv.invasion.InvasionSpawn;
import com.ralreza.tacz_sewv.invasion.force.ForceKind;
import com.ralreza.tacz_sewv.network.PacketReviveProgress;
import com.tacz.guns.init.ModItems;
import com.xiaoxiang.tripod.init.TripodRegistry;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** Crew and unit goals, each through the mod as TaczSewv joins it on the stand-in host. */
class VehicleCrewJobsTest {

    private static <T extends Entity> T spawn(Host h, EntityType<T> type, double x, double z) {
        T e = type.m_20615_(h.level);
        e.m_6034_(x, 64, z);
        h.level.m_7967_(e);
        return e;
    }

    private static VehicleEntity hull(Host h, String id, double x, double z) {
        return (VehicleEntity) spawn(h, ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("superbwarfare", id)), x, z);
    }

    private static boolean has(GoalSelector s, Class<?> goal) {
        return s.m_148105_().stream().anyMatch(w -> goal.isInstance(w.m_26015_()));
    }

    /** Every SEM unit gets the crew, drive and target goals. */
    @Test
    void unitsGetCrewGoals() {
        Host h = Host.boot();
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 5, 5);
        assertTrue(has(ru.f_21345_, DriveVehicleGoal.class));
        assertTrue(has(ru.f_21346_, StackTargetGoal.class));
        assertTrue(has(ru.f_21346_, VehicleTargetScanGoal.class));
    }

    /** The target stack switches an RU unit from a far US unit to a much nearer one. */
    @Test
    void stackTargetSwitchesToNearerHostile() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 5, 5);
        AbstractUnit far = spawn(h, ModEntities.USUNIT.get(), 35, 5);
        ru.m_6710_(far);
        AbstractUnit near = spawn(h, ModEntities.USUNIT.get(), 5, 11);
        h.tick(40);
        assertSame(near, ru.m_5448_());
    }

    /** A mounted unit drops a target closer than 5 blocks to its hull. */
    @Test
    void mountedUnitDropsCloseTarget() {
        Host h = Host.boot();
        VehicleEntity lav = hull(h, "lav_150", 5, 5);
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 5, 5);
        assertTrue(ru.m_20329_(lav));
        AbstractUnit us = spawn(h, ModEntities.USUNIT.get(), 5, 8);
        ru.m_6710_(us);
        h.tick(2);
        assertNull(ru.m_5448_());
    }

    /** A unit crewing an empty TOW launcher loads a missile after the loading time. */
    @Test
    void towCrewReloads() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        VehicleEntity tow = hull(h, "tow", 5, 5);
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 5, 5);
        assertTrue(ru.m_20329_(tow));
        tow.getGunData(0).ammo.set(0);
        h.tick(50);
        assertEquals(0, tow.getGunData(0).ammo.get());
        h.tick(20);
        assertEquals(1, tow.getGunData(0).ammo.get());
    }

    /** An idle RU unit plans to board an abandoned hull nearby. */
    @Test
    void idleUnitClaimsAbandonedHull() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        VehicleEntity lav = hull(h, "lav_150", 12, 5);
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 5, 5);
        h.tick(2);
        IVehicleBoarder b = (IVehicleBoarder) ru;
        assertTrue(b.tacz_sewv$isBoarding() || ru.m_20202_() == lav);
        assertEquals(lav.m_19879_(), b.tacz_sewv$getMountTargetId());
    }

    /** A PMC walks to its move order, and follows its owner. */
    @Test
    void pmcMovesAndFollows() {
        Host h = Host.boot();
        PmcUnitEntity pmc = spawn(h, ModEntities.PMCUNIT.get(), 5, 5);
        pmc.setOwner(h.player.m_20148_());
        pmc.setOrder(OrderType.MOVE_TO_POSITION);
        pmc.setMoveToTarget(new Vec3(15, 64, 5));
        h.tick(100);
        assertTrue(pmc.m_20238_(new Vec3(15, 64, 5)) < 4, "at " + pmc.m_20182_());
        pmc.setOrder(OrderType.FOLLOW_COMMANDER);
        h.tick(100);
        assertTrue(pmc.m_20280_(h.player) < 36, "at " + pmc.m_20182_());
    }

    /** Owned PMCs with an empty gun and no ammo warn their owner once each. */
    @Test
    void pmcOutOfAmmoWarnsOwner() {
        Host h = Host.boot();
        int before = Host.OUTPUT.size();
        // Two PMCs in a row: one of each id parity, so each meets the goal selector's idle polls differently.
        for (int i = 0; i < 2; i++) {
            PmcUnitEntity pmc = spawn(h, ModEntities.PMCUNIT.get(), 5 + i, 5);
            pmc.setOwner(h.player.m_20148_());
            pmc.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.MODERN_KINETIC_GUN));
        }
        h.tick(60);
        long warned = Host.OUTPUT.subList(before, Host.OUTPUT.size()).stream()
                .filter(l -> l.equals("[actionbar] entity.simpleenemymod.pmc_unit is out of ammo")).count();
        assertEquals(2, warned);
    }

    /** A pilot with a rider in an unarmed seat flies the helicopter to the move order. */
    @Test
    void transportHelicopterFliesToOrder() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        VehicleEntity heli = hull(h, "ah_6", 5, 5);
        PmcUnitEntity pilot = spawn(h, ModEntities.PMCUNIT.get(), 5, 5);
        PmcUnitEntity rider = spawn(h, ModEntities.PMCUNIT.get(), 5, 5);
        assertTrue(pilot.m_20329_(heli) && rider.m_20329_(heli));
        pilot.setOwner(h.player.m_20148_());
        pilot.setOrder(OrderType.MOVE_TO_POSITION);
        pilot.setMoveToTarget(new Vec3(80, 64, 5));
        h.tick(200);
        assertTrue(((IFlightDynamics) heli).sewv$heliRuntime().transport);
        assertTrue(heli.m_20186_() > 70 && heli.m_20185_() > 15, "at " + heli.m_20182_());
    }

    /** Invasion crew set down on foot walk into the enemy base's zone. */
    @Test
    void invasionInfantryWalksToEnemyBase() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        TeamBaseBlockEntity own = base(h, new BlockPos(5, 64, 40), "red");
        base(h, new BlockPos(40, 64, 5), "blue");
        h.tick(20);
        VehicleEntity lav = hull(h, "lav_150", 5, 5);
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 5, 5);
        assertTrue(ru.m_20329_(lav));
        InvasionSpawn.tagHullAndCrew(lav, own, true, ForceKind.GROUND);
        InvasionSpawn.beginCaptureOrdersOnCrew(lav);
        ru.m_8127_();
        // The drop-off hull leaves, so the auto-boarding goal has nothing to claim.
        lav.m_146870_();
        h.tick(400);
        // Inside the base's 16-block zone.
        assertTrue(ru.m_20275_(40.5, 64, 5.5) < 16 * 16, "at " + ru.m_20182_());
    }

    /** A PMC throws the grenade it carries at its target, once per cooldown. */
    @Test
    void pmcThrowsCarriedGrenade() {
        Host h = Host.boot();
        PmcUnitEntity pmc = spawn(h, ModEntities.PMCUNIT.get(), 5, 5);
        pmc.setOwner(h.player.m_20148_());
        pmc.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(inv ->
                inv.insertItem(8, new ItemStack(com.atsuishio.superbwarfare.init.ModItems.HAND_GRENADE.get(), 2), false));
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 17, 5);
        pmc.m_6710_(ru);
        h.tick(40);
        assertEquals(1, h.level.m_6443_(HandGrenadeEntity.class, pmc.m_20191_().m_82400_(32), e -> e.m_19749_() == pmc).size());
        assertEquals(1, pmc.getCapability(ForgeCapabilities.ITEM_HANDLER).map(inv -> inv.getStackInSlot(8).m_41613_()).orElse(0));
    }

    /** An RU unit next to a tripod retreats past the standoff range. */
    @Test
    void unitRetreatsFromTripod() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 25, 20);
        ru.m_20331_(true); // the tripod burns what it sees; this unit lives to show its retreat
        spawn(h, TripodRegistry.TRIPOD, 20, 20);
        h.tick(400);
        assertTrue(ru.m_20275_(20, 64, 20) > 48 * 48, "at " + ru.m_20182_());
    }

    /** A unit on a missile pod raises it, launches at its target, and lowers it once the target is dead. */
    @Test
    void missilePodCrewFiresAndDisarms() {
        Host h = Host.boot();
        h.player.m_143403_(GameType.CREATIVE);
        SapsanEntity pod = spawn(h, Aru.Aru.ashvehicle.init.ModEntities.SAPSAN, 5, 5);
        AbstractUnit ru = spawn(h, ModEntities.RUUNIT.get(), 5, 5);
        assertTrue(ru.m_20329_(pod));
        AbstractUnit us = spawn(h, ModEntities.USUNIT.get(), 5, 45);
        ru.m_6710_(us);
        h.tick(60);
        assertFalse(us.m_6084_(), "missile hit");
        assertFalse(pod.getPodToggled());
    }

    /** A PMC medic reaches its downed owner, channels the revive with the ring shown, and gets them up. */
    @Test
    void pmcMedicRevivesDownedOwner() {
        Host h = Host.boot();
        int before = Host.OUTPUT.size();
        PmcUnitEntity medic = spawn(h, ModEntities.PMCUNIT.get(), 8, 0);
        medic.setOwner(h.player.m_20148_());
        medic.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(com.atsuishio.superbwarfare.init.ModItems.MEDICAL_KIT.get()));
        h.player.m_6469_(h.player.m_269291_().m_269264_(), 1000);
        assertTrue(PlayerReviveCompat.isDowned(h.player));
        h.tick(80);
        assertTrue(PacketReviveProgress.clientProgress() > 0, "ring " + PacketReviveProgress.clientProgress());
        h.tick(200); // the goal ticks every other tick: 100 channel ticks
        assertFalse(PlayerReviveCompat.isDowned(h.player));
        assertTrue(Host.OUTPUT.subList(before, Host.OUTPUT.size()).contains("[actionbar] Revived"));
    }

    private static TeamBaseBlockEntity base(Host h, BlockPos at, String team) {
        h.level.m_46597_(at, ModBlocks.TEAM_BASE.get().m_49966_());
        TeamBaseBlockEntity be = (TeamBaseBlockEntity) h.level.m_7702_(at);
        be.setAssignedTeam(team);
        return be;
    }
}
