/*
 * Exercises the infantry jobs against live entities in a booted Host: squad stamping and
 * re-election, role kit swaps, unit-led formations, equipment deployment, helicopter crew ejection
 * and helicopter follow slots. Some tests call the support classes directly. Others send the same
 * network packets a client would and then tick the host, so that goals and successions run as they
 * do in play. The helpers spawn units at height 64; squad gives each unit the player as owner, and
 * lead forms the same infantry wedge every time.
 */
package com.ralreza.tacz_sewv.infantry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.entity.ai.support.EquipmentDeploy;
import com.ralreza.tacz_sewv.entity.ai.support.FormationComposition;
import com.ralreza.tacz_sewv.entity.ai.support.FormationOrderPolicy;
import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;
import com.ralreza.tacz_sewv.entity.ai.support.HeliFollowSlots;
import com.ralreza.tacz_sewv.entity.ai.support.InfantrySquads;
import com.ralreza.tacz_sewv.entity.ai.support.MedicControl;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;

import java.util.ArrayList;
import java.util.List;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketQuickCommand;

import host.Host;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The INFANTRY jobs, each through the mod as TaczSewv joins it on the stand-in host. */
class InfantryJobsTest {

    private static <T extends AbstractUnit> T spawn(Host host, net.minecraft.world.entity.EntityType<T> type,
                                                    double x, double z) {
        T u = type.m_20615_(host.level);
        // Every unit spawns at height 64, the ground level all the tests here assume.
        u.m_6034_(x, 64, z);
        host.level.m_7967_(u);
        return u;
    }

    /** A spawned group splits into near-equal squads led by their lowest id; a lost leader is re-elected. */
    @Test
    void squadsStampAndReelect() {
        Host host = Host.boot();
        List<AbstractUnit> group = new ArrayList<>();
        // Nine RU units are placed one block apart from x 30 to 38, and a PMC at x 40 is added as
        // the tenth member of the group.
        for (int i = 0; i < 9; i++) group.add(spawn(host, ModEntities.RUUNIT.get(), 30 + i, 30));
        PmcUnitEntity pmc = spawn(host, ModEntities.PMCUNIT.get(), 40, 30);
        group.add(pmc);
        InfantrySquads.stamp(group);
        // The PMC in the group gets no squad from stamp.
        assertNull(InfantrySquads.squadOf(pmc));
        AbstractUnit lead = group.get(0), second = group.get(1), last = group.get(8);
        // Nine units split into sections of 5 and 4: indices 0 to 4 carry group[0]'s m_20148_ as
        // their squad, and indices 5 to 8 carry group[5]'s.
        assertEquals(lead.m_20148_(), InfantrySquads.squadOf(group.get(4)));   // sections of 5 and 4
        assertEquals(group.get(5).m_20148_(), InfantrySquads.squadOf(last));

        InfantrySquads.View view = InfantrySquads.resolve(host.level, group.get(2));
        assertEquals(lead, view.leader());
        // For group[2], the third unit of the five-unit section, slot is 1 and members is 4;
        // resolving the leader itself gives null.
        assertEquals(1, view.slot());
        assertEquals(4, view.members());
        assertNull(InfantrySquads.resolve(host.level, lead));

        lead.m_146870_();
        // After the leader is removed, resolve elects group[1], and the later squadOf check shows
        // the stamp on the other members is rewritten as well.
        view = InfantrySquads.resolve(host.level, group.get(2));
        assertEquals(second, view.leader());
        assertEquals(second.m_20148_(), InfantrySquads.squadOf(group.get(4)));
    }

    /** A medkit comes from a pocket into the hand and the gun back; hands busy treating refuse. */
    @Test
    void roleKitSwapsFromPockets() {
        Host host = Host.boot();
        PmcUnitEntity pmc = spawn(host, ModEntities.PMCUNIT.get(), 20, -20);
        IItemHandlerModifiable inv = RoleKit.inventory(pmc);
        ItemStack gun = new ItemStack(com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN);
        // The gun sits in MAIN_SLOT and the medkit in the second pocket, so a successful swap must
        // trade the two between hand and pocket.
        inv.setStackInSlot(RoleKit.MAIN_SLOT, gun);
        inv.setStackInSlot(RoleKit.FIRST_POCKET + 1,
                new ItemStack(com.atsuishio.superbwarfare.init.ModItems.MEDICAL_KIT.get()));

        assertEquals(RoleKit.Result.DONE, RoleKit.swapTo(pmc, RoleKit.Kit.MEDIC));
        assertTrue(RoleKit.holds(pmc, RoleKit.Kit.MEDIC));
        // The gun goes back into the same pocket the medkit came from.
        assertTrue(RoleKit.isGun(inv.getStackInSlot(RoleKit.FIRST_POCKET + 1)));
        assertEquals(RoleKit.Result.ALREADY, RoleKit.swapTo(pmc, RoleKit.Kit.MEDIC));

        MedicControl.setTreating(pmc, true);
        // While the unit is marked as treating, any swap is refused with BUSY, even back to
        // INFANTRY.
        assertEquals(RoleKit.Result.BUSY, RoleKit.swapTo(pmc, RoleKit.Kit.INFANTRY));
        MedicControl.setTreating(pmc, false);
        assertEquals(RoleKit.Result.DONE, RoleKit.swapTo(pmc, RoleKit.Kit.INFANTRY));
        assertTrue(RoleKit.holds(pmc, RoleKit.Kit.INFANTRY));
        // No engineer item was placed in any slot, so this swap reports NO_ITEM.
        assertEquals(RoleKit.Result.NO_ITEM, RoleKit.swapTo(pmc, RoleKit.Kit.ENGINEER));
    }

    private static List<PmcUnitEntity> squad(Host host, int n, double x, double z) {
        List<PmcUnitEntity> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Units are spaced 2 blocks apart along x, starting at the given x.
            PmcUnitEntity pmc = spawn(host, ModEntities.PMCUNIT.get(), x + 2 * i, z);
            pmc.setOwner(host.player.m_20148_());
            out.add(pmc);
        }
        return out;
    }

    private static FormationSubjects.Led lead(Host host, List<PmcUnitEntity> units) {
        // Every formation here uses a WEDGE facing SOUTH with the same numeric arguments, so
        // results differ only by the units passed in.
        return FormationSubjects.assignLed(host.player, units, FormationShape.WEDGE, Direction.SOUTH, 0f, 0, 4f, 0f,
                FormationComposition.Kind.INFANTRY);
    }

    /** A unit-led formation elects a leader; a follower's order goes to the leader, whose hold-fire the followers take. */
    @Test
    void unitLedFormationRoutesOrdersToLeader() {
        Host host = Host.boot();
        List<PmcUnitEntity> units = squad(host, 3, 10, 40);
        FormationSubjects.Led led = lead(host, units);
        PmcUnitEntity leader = led.leader();
        // Three units give formed 2, and the leader takes formation index 0.
        assertEquals(2, led.formed());
        assertEquals(0, leader.getFormationIndex());
        assertEquals(FormationOrderPolicy.Role.LEADER, FormationSubjects.roleOf(leader));
        List<PmcUnitEntity> followers = new ArrayList<>(units);
        followers.remove(leader);
        assertEquals(leader, FormationSubjects.leaderOf(followers.get(0)));

        // The cease-fire is sent to a follower only, yet it must land on the leader; the other
        // follower then reports cease-fire through its leader.
        NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand("quick_cease_fire",
                List.of(followers.get(0).m_19879_()), true, null));
        assertEquals(OrderType.CEASE_FIRE, leader.getOrder());
        assertTrue(FormationSubjects.ceaseFire(followers.get(1)));

        // A single unit cannot form a formation: lead returns null and the player gets the
        // actionbar message.
        assertNull(lead(host, List.of(spawn(host, ModEntities.PMCUNIT.get(), 10, 50))));
        assertTrue(Host.OUTPUT.contains("[actionbar] A formation needs at least two units to pick a leader"));
    }

    /** The followers walk to their slots around the leader, not to their owner. */
    @Test
    void followersTakeSlotsAroundLeader() {
        Host host = Host.boot();
        List<PmcUnitEntity> units = new ArrayList<>();
        // Three one-unit squads stand at x 20 on z 20, 30 and 40.
        for (int z = 20; z <= 40; z += 10) units.add(squad(host, 1, 20, z).get(0));
        PmcUnitEntity leader = lead(host, units).leader();
        host.tick(250);
        for (PmcUnitEntity pmc : units) {
            if (pmc == leader) continue;
            Vec3 slot = VehicleFormation.formationSlotCenter(pmc, host.player.m_20182_());
            // The slot is taken relative to the player's position, and 49 is 7 × 7.
            assertTrue(pmc.m_20238_(slot) < 49, pmc.m_20182_() + " off its slot " + slot);
        }
    }

    /** When the leader dies a follower succeeds it, takes its order and leads the survivors. */
    @Test
    void formationReformsAfterLeaderDies() {
        Host host = Host.boot();
        List<PmcUnitEntity> units = squad(host, 3, -10, 40);
        PmcUnitEntity leader = lead(host, units).leader();
        // The order is given to the leader before it dies, so the successor must inherit it.
        NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand("quick_cease_fire",
                List.of(leader.m_19879_()), true, null));
        List<PmcUnitEntity> rest = new ArrayList<>(units);
        rest.remove(leader);

        leader.m_6074_();
        host.tick(25);
        // The test does not fix which survivor succeeds; it takes whichever one reports LEADER.
        PmcUnitEntity next = FormationSubjects.roleOf(rest.get(0)) == FormationOrderPolicy.Role.LEADER
                ? rest.get(0) : rest.get(1);
        PmcUnitEntity other = next == rest.get(0) ? rest.get(1) : rest.get(0);
        assertEquals(FormationOrderPolicy.Role.LEADER, FormationSubjects.roleOf(next));
        assertEquals(OrderType.CEASE_FIRE, next.getOrder());
        assertEquals(0, next.getFormationIndex());
        assertEquals(next, FormationSubjects.leaderOf(other));
        // After succession both survivors hold index 0: the new leader as leader, and the other as
        // the only follower.
        assertEquals(0, other.getFormationIndex());
    }

    /** Only pooled kits deploy; the stand is the nearest free flat column ahead. */
    @Test
    void equipmentKitsAndStands() {
        Host host = Host.boot();
        ItemStack deployer = new ItemStack(com.atsuishio.superbwarfare.init.ModItems.MORTAR_DEPLOYER.get());
        // With an empty last list the deployer resolves to nothing; listing "superbwarfare:mortar"
        // yields a kit whose type is the mortar.
        assertNull(EquipmentDeploy.resolve(deployer, 7, List.of(), List.of()));
        EquipmentDeploy.Kit kit = EquipmentDeploy.resolve(deployer, 7, List.of(), List.of("superbwarfare:mortar"));
        assertNotNull(kit);
        assertEquals(com.atsuishio.superbwarfare.init.ModEntities.MORTAR.get(), kit.type());

        PmcUnitEntity pmc = spawn(host, ModEntities.PMCUNIT.get(), 60.5, 60.5);
        Vec3 open = EquipmentDeploy.spot(host.level, pmc, kit.type(), 0f);   // facing +Z
        // At yaw 0 the unit faces +Z, so the open spot lies 2 blocks ahead at (60.5, 64, 62.5).
        assertEquals(new Vec3(60.5, 64, 62.5), open);
        // A four-block stone column at y 64 to 67 fills that spot, so the next stand must move to
        // a free column no more than one block away and stay at y 64.
        for (int y = 64; y < 68; y++) host.level.m_46597_(new BlockPos(60, y, 62), Blocks.f_50069_.m_49966_());
        Vec3 moved = EquipmentDeploy.spot(host.level, pmc, kit.type(), 0f);
        assertNotNull(moved);
        assertFalse(moved.equals(open));
        assertEquals(64.0, moved.f_82480_);
        assertTrue(Math.abs(moved.f_82479_ - 60.5) <= 1 && Math.abs(moved.f_82481_ - 62.5) <= 1);
    }

    private static VehicleEntity hull(Host host, net.minecraft.world.entity.EntityType<? extends VehicleEntity> type,
                                      double x, double y, double z) {
        VehicleEntity v = type.m_20615_(host.level);
        v.m_6034_(x, y, z);
        host.level.m_7967_(v);
        return v;
    }

    /** A crewman of a written-off helicopter is ejected clear with a short strike protection. */
    @Test
    void crewEjectsFromWrittenOffHelicopter() {
        Host host = Host.boot();
        VehicleEntity heli = hull(host, com.atsuishio.superbwarfare.init.ModEntities.AH_6.get(), -40, 64, -40);
        AbstractUnit pilot = spawn(host, ModEntities.PMCUNIT.get(), -40, -40);
        AbstractUnit gunner = spawn(host, ModEntities.PMCUNIT.get(), -40, -40);
        assertTrue(pilot.m_7998_(heli, true) && gunner.m_7998_(heli, true));
        // The helicopter is set to 10% of its max health, and 2 ticks are enough for the gunner to
        // be out with strike protection.
        heli.setHealth(heli.getMaxHealth() * 0.1f);
        host.tick(2);
        assertNull(gunner.m_20202_());
        assertTrue(gunner.m_21023_(com.atsuishio.superbwarfare.init.ModMobEffects.STRIKE_PROTECTION.get()));
        // The gunner must end above the hull's top, 64 plus its m_20206_.
        assertTrue(gunner.m_20186_() > 64 + heli.m_20206_());
    }

    /** Helicopters following one commander take distinct slots on a ring around him. */
    @Test
    void followingHelicoptersSpreadOnRing() {
        Host host = Host.boot();
        BlockPos at = host.player.m_20183_();
        List<BlockPos> dests = new ArrayList<>();
        List<PmcUnitEntity> pilots = new ArrayList<>();
        List<VehicleEntity> hulls = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two AH_6 hulls hover at height 90 at x −10 and 10, z 30, each with one owned pilot
            // following the commander.
            VehicleEntity heli = hull(host, com.atsuishio.superbwarfare.init.ModEntities.AH_6.get(), 20 * i - 10, 90, 30);
            PmcUnitEntity pilot = squad(host, 1, 20 * i - 10, 30).get(0);
            pilot.m_7998_(heli, true);
            pilot.setOrder(OrderType.FOLLOW_COMMANDER);
            pilots.add(pilot);
            hulls.add(heli);
        }
        for (int i = 0; i < 2; i++) dests.add(HeliFollowSlots.adjust(pilots.get(i), hulls.get(i), at));
        // The ring radius depends on the helicopter count (2) and on hull width plus 10; each
        // destination must lie within 1 block of it horizontally, and the two destinations must
        // differ.
        double r = HeliFollowSlots.ringRadius(2, hulls.get(0).m_20205_() + 10);
        for (BlockPos d : dests) {
            assertEquals(r, Math.hypot(d.m_123341_() - host.player.m_20185_(), d.m_123343_() - host.player.m_20189_()), 1.0);
        }
        assertFalse(dests.get(0).equals(dests.get(1)));
        assertNotNull(HeliFollowSlots.describe(host.player.m_20148_(), hulls.get(0).m_19879_()));
        // Once a pilot holds position, adjust returns the given position unchanged.
        pilots.get(1).setOrder(OrderType.HOLD_POSITION);
        assertEquals(at, HeliFollowSlots.adjust(pilots.get(1), hulls.get(1), at));
    }
}
