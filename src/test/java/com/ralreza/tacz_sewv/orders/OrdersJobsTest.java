/*
 * Drives each quick order end to end: a test boots a Host, spawns owned PMC units or vehicles with
 * the static helpers, sends a PacketQuickCommand through NetworkHandler as the client would, and
 * compares the chat or actionbar lines that appeared in Host.OUTPUT. Many tests then advance game
 * time with tick and check the later report or the unit's state. The unit, hull and order helpers
 * are static so ParatroopFormationTest can import them. Each test uses its own coordinates. Tests
 * that enable suppressive fire, give the player a relay or move the player undo it in finally,
 * because that state would otherwise reach later tests.
 */
package com.ralreza.tacz_sewv.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IHelicopterPilot;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.CoverHoldOrders;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.entity.ai.support.TimedCeaseFire;
import com.ralreza.tacz_sewv.item.PlaneRole;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.network.PacketQuickCommand;
import com.ralreza.tacz_sewv.order.OrderBatch;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The ORDERS jobs: quick orders sent as the client sends them, carried out on the stand-in host. */
class OrdersJobsTest {

    /**
     * Creates the unit at height 64 and sets its owner to the host player's UUID before adding it
     * to the level.
     */
    static PmcUnitEntity unit(Host h, double x, double z) {
        PmcUnitEntity pmc = ModEntities.PMCUNIT.get().m_20615_(h.level);
        pmc.m_6034_(x, 64, z);
        pmc.setOwner(h.player.m_20148_());
        h.level.m_7967_(pmc);
        return pmc;
    }

    /**
     * Builds a vehicle of the given registered type at height 64 and adds it to the level; unlike
     * unit it sets no owner, and tests seat units in it with a forced ride.
     */
    static VehicleEntity hull(Host h, net.minecraftforge.registries.RegistryObject<? extends net.minecraft.world.entity.EntityType<? extends VehicleEntity>> type, double x, double z) {
        VehicleEntity v = type.get().m_20615_(h.level);
        v.m_6034_(x, 64, z);
        h.level.m_7967_(v);
        return v;
    }

    /**
     * Makes a kinetic gun stack whose GunId tag names the tacz ak47; tests that need an armed unit
     * put it in the main hand.
     */
    static ItemStack ak47() {
        ItemStack gun = new ItemStack(com.tacz.guns.init.ModItems.MODERN_KINETIC_GUN);
        gun.m_41784_().m_128359_("GunId", "tacz:ak47");
        return gun;
    }

    /** Sends a quick order for the units as the client does, returns the lines it printed. */
    static List<String> order(String id, BlockPos aim, Entity... units) {
        // Records where Host.OUTPUT ends, so only the lines this command produced are returned;
        // the assertions rely on the server handler having run by the time sendToServer returns.
        int from = Host.OUTPUT.size();
        List<Integer> ids = new ArrayList<>();
        // Units reach the server as entity ids, as in the client packet; passing no units sends an
        // empty list, which scavenge refuses and the signal order fills from the relay's contacts.
        for (Entity e : units) ids.add(e.m_19879_());
        NetworkHandler.CHANNEL.sendToServer(new PacketQuickCommand(id, ids, true, aim));
        // The subList is a live view of OUTPUT, so it is copied to keep later lines out of the
        // returned list.
        return new ArrayList<>(Host.OUTPUT.subList(from, Host.OUTPUT.size()));
    }

    /** A move order lands on the selected units, who share one batch and walk there. */
    @Test
    void moveOrderDispatchesAndBatches() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 2, 2), b = unit(h, 3, 2);
        // The aimed block is (12,63,2); the move target becomes its centre, so b's target x is
        // 12.5.
        List<String> out = order("quick_move", new BlockPos(12, 63, 2), a, b);
        assertEquals(List.of("[chat] [Move ×2] 2 units"), out);
        assertEquals(OrderType.MOVE_TO_POSITION, a.getOrder());
        assertEquals(12.5, b.getMoveToTarget().f_82479_, 1e-9);
        // A nonzero batch id shared by both units shows they were grouped under one dispatch,
        // which dragMoveWaypoint also relies on.
        assertNotEquals(0L, OrderBatch.of(a));
        assertEquals(OrderBatch.of(a), OrderBatch.of(b));
        // A null aim is refused with a ×0 count and leaves a's earlier move in place, so a still
        // walks in the ticks below.
        assertEquals(List.of("[chat] [Move ×0] No point aimed at"), order("quick_move", null, a));
        // Sixty ticks are enough for a unit that starts at x 2 to pass x 4 on its way to 12.5.
        h.tick(60);
        assertTrue(a.m_20185_() > 4, "unit walked toward the point: " + a.m_20185_());
    }

    /** Cover and hold writes a timed hold and the unit goes free-fire; no point, no order. */
    @Test
    void coverHoldOrdersUnits() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 4, 6);
        // The ':30' suffix sets the hold length in seconds; with no point nothing is written.
        assertEquals(List.of("[chat] [Cover and hold] No point aimed at"), order("quick_cover_hold:30", null, a));
        assertFalse(CoverHoldOrders.has(a));
        assertEquals(List.of("[chat] [Cover and hold ×1] Taking cover, holding for 30s"),
                order("quick_cover_hold:30", new BlockPos(10, 63, 10), a));
        assertTrue(CoverHoldOrders.has(a));
        // Taking cover also puts the unit on FREE_FIRE.
        assertEquals(OrderType.FREE_FIRE, a.getOrder());
        // Twenty ticks is one second of the 30-second hold, so the hold must still be recorded.
        h.tick(20);
        assertTrue(CoverHoldOrders.has(a));
    }

    /** A driver's cover-and-hold order drives its hull to the spot the cover query picked. */
    @Test
    void coverHoldDrivesHull() {
        Host h = Host.boot();
        PmcUnitEntity driver = unit(h, -30, 30);
        VehicleEntity lav = hull(h, com.atsuishio.superbwarfare.init.ModEntities.LAV_150, -30, 30);
        // The forced ride has to succeed, or the order would go to a unit on foot and the hull
        // would never move.
        assertTrue(driver.m_7998_(lav, true));
        order("quick_cover_hold:30", new BlockPos(-30, 63, 50), driver);
        // The spot is read back from the active hold at the current game time, so the test follows
        // whatever block the cover query chose.
        BlockPos spot = CoverHoldOrders.active(driver, h.level.m_46467_()).spot();
        // The comparison uses squared distance, so falling below a quarter of it means the hull
        // closed more than half the straight-line gap.
        double before = lav.m_20238_(Vec3.m_82539_(spot));
        h.tick(200);
        assertTrue(lav.m_20238_(Vec3.m_82539_(spot)) < before / 4, "hull closes on its cover spot");
    }

    /** A timed cease fire holds fire, then the unit resumes firing when it runs out. */
    @Test
    void timedCeaseFire() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 5, 5);
        // Starts from FREE_FIRE so the order restored afterwards can be told apart from the unit's
        // default.
        a.setOrder(OrderType.FREE_FIRE);
        // Cease fire needs no point; ':10' is 10 seconds, which is 200 ticks.
        assertEquals(List.of("[chat] [Cease fire ×1] Holding fire for 10s"), order("quick_cease_fire:10", null, a));
        assertEquals(OrderType.CEASE_FIRE, a.getOrder());
        assertTrue(TimedCeaseFire.has(a));
        // After 190 of the 200 ticks the unit is still holding fire.
        h.tick(190);
        assertEquals(OrderType.CEASE_FIRE, a.getOrder());
        // Twenty more ticks make 210, past the 200-tick end, so the timer is gone and the earlier
        // FREE_FIRE is back.
        h.tick(20);
        assertFalse(TimedCeaseFire.has(a));
        assertEquals(OrderType.FREE_FIRE, a.getOrder());
    }

    /** Dismount takes crews out of their seats and counts only seated units. */
    @Test
    void dismountCrews() {
        Host h = Host.boot();
        // Only crew gets seated; walker stays on foot to show that the count leaves out units that
        // are not riding.
        PmcUnitEntity crew = unit(h, 6, -4), walker = unit(h, 7, -4);
        VehicleEntity bmp = hull(h, com.atsuishio.superbwarfare.init.ModEntities.BMP_2, 6, -6);
        assertTrue(crew.m_7998_(bmp, true));
        // Two units are sent but the report says ×1 and 1 dismounted, because only the seated one
        // counts.
        assertEquals(List.of("[chat] [Dismount ×1] 1 units dismounted"), order("quick_dismount", null, crew, walker));
        assertNull(crew.m_20202_());
    }

    /** The plane role goes to the pilots of selected planes. */
    @Test
    void planeRoleSetsPilots() {
        Host h = Host.boot();
        PmcUnitEntity pilot = unit(h, -6, 6);
        VehicleEntity a10 = hull(h, com.atsuishio.superbwarfare.init.ModEntities.A_10A, -6, 8);
        assertTrue(pilot.m_7998_(a10, true));
        // The ':cas' suffix selects PlaneRole.CAS, which the report shows by its display name.
        assertEquals(List.of("[chat] [Plane role ×1] Role set: Close air support"),
                order("quick_plane_role:cas", null, pilot));
        // The role is read from the pilot unit through the IHelicopterPilot interface, not from
        // the plane.
        assertEquals(PlaneRole.CAS, ((IHelicopterPilot) pilot).sewv$getPlaneRole());
    }

    /** A carried medical kit is swapped into the hand; a unit without one is reported missing. */
    @Test
    void swapRole() {
        Host h = Host.boot();
        PmcUnitEntity medic = unit(h, -4, -4), bare = unit(h, -5, -4);
        // Only the medic gets a medical kit, in RoleKit's first pocket slot; bare carries none.
        RoleKit.inventory(medic).setStackInSlot(RoleKit.FIRST_POCKET,
                new ItemStack(com.atsuishio.superbwarfare.init.ModItems.MEDICAL_KIT.get()));
        List<String> out = order("quick_swap_role:medic", null, medic, bare);
        // Each unit reports on its own line: first the swap, then the missing kit, each counted
        // ×1.
        assertEquals(2, out.size(), out.toString());
        assertTrue(out.get(0).startsWith("[chat] [Swap role ×1] Swapped to "), out.get(0));
        assertTrue(out.get(1).startsWith("[chat] [Swap role ×1] No "), out.get(1));
        // The swap moved the kit into the medic's hand, which RoleKit.holds recognises as the
        // MEDIC kit.
        assertTrue(RoleKit.holds(medic, RoleKit.Kit.MEDIC));
    }

    /** Armed foot units take a 300-tick suppression order on the aimed block. */
    @Test
    void suppressArea() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, -8, 2);
        a.m_21008_(InteractionHand.MAIN_HAND, ak47());
        com.ralreza.tacz_sewv.entity.ai.support.RoleKit.inventory(a).setStackInSlot(6, com.tacz.guns.api.item.builder.AmmoItemBuilder
                .create().setId(new net.minecraft.resources.ResourceLocation("tacz", "762x39")).setCount(60).build()); // reloads take it
        BlockPos at = new BlockPos(-8, 63, 20);
        // With the config flag at its default the order is refused with the no-point line even
        // though a block is aimed.
        assertEquals(List.of("[chat] [Suppress] No point aimed at"), order("quick_suppress", at, a)); // off by default
        SewvConfig.SUPPRESSIVE_FIRE_ENABLED.set(true);
        try {
            // The 15 seconds in the report are 300 ticks of suppression.
            assertEquals(List.of("[chat] [Suppress ×1] 1 units suppressing for 15s"), order("quick_suppress", at, a));
            // The active suppression target is exactly the aimed block.
            assertEquals(at, com.ralreza.tacz_sewv.entity.ai.support.SuppressOrders.active(a, h.level.m_46467_()));
            int from = Host.OUTPUT.size();
            // 320 ticks outlast the 300-tick order, so the done report has been written and the
            // order has been cleared.
            h.tick(320);
            String later = Host.OUTPUT.subList(from, Host.OUTPUT.size()).toString();
            assertTrue(later.contains("[Suppress ×1] Suppression done: "), later);
            assertNull(com.ralreza.tacz_sewv.entity.ai.support.SuppressOrders.active(a, h.level.m_46467_()));
        } finally {
            SewvConfig.SUPPRESSIVE_FIRE_ENABLED.set(false);
        }
    }

    /** A machine-gun hull's driver takes the order and the hull's gun fires into the beaten zone. */
    @Test
    void suppressFromMachineGunHull() {
        Host h = Host.boot();
        PmcUnitEntity driver = unit(h, 14, -10), gunner = unit(h, 15, -10);
        VehicleEntity lav = hull(h, com.atsuishio.superbwarfare.init.ModEntities.LAV_150, 14, -12);
        // Both the driver and the gunner ride the LAV; only the gunner is sent the order, and the
        // report counts it as one unit.
        assertTrue(driver.m_7998_(lav, true));
        assertTrue(gunner.m_7998_(lav, true));
        SewvConfig.SUPPRESSIVE_FIRE_ENABLED.set(true);
        try {
            assertEquals(List.of("[chat] [Suppress ×1] 1 units suppressing for 15s"),
                    order("quick_suppress", new BlockPos(14, 63, 20), gunner));
            int from = Host.OUTPUT.size();
            h.tick(320);
            String later = Host.OUTPUT.subList(from, Host.OUTPUT.size()).toString();
            // The pattern requires a round count that starts with 1 to 9, so the hull's gun must
            // have fired at least once.
            assertTrue(later.matches(".*\\[Suppress ×1\\] Suppression done: [1-9]\\d* rounds.*"), later);
        } finally {
            SewvConfig.SUPPRESSIVE_FIRE_ENABLED.set(false);
        }
    }

    /** A carried mortar deployer is set down as a mortar. */
    @Test
    void deployEquipment() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 10, -10);
        // The ':place' variant looks for the mortar deployer in the first pocket.
        RoleKit.inventory(a).setStackInSlot(RoleKit.FIRST_POCKET,
                new ItemStack(com.atsuishio.superbwarfare.init.ModItems.MORTAR_DEPLOYER.get()));
        List<String> out = order("quick_deploy_equipment:place", null, a);
        assertEquals(List.of("[chat] [Deploy equipment ×1] 1 placed"), out);
        // Placing used up the deployer, so the pocket is empty.
        assertTrue(RoleKit.inventory(a).getStackInSlot(RoleKit.FIRST_POCKET).m_41619_());
        // A MortarEntity within 8 blocks of the unit's bounding box shows the deployer was set
        // down nearby.
        assertFalse(h.level.m_45976_(com.atsuishio.superbwarfare.entity.vehicle.MortarEntity.class,
                a.m_20191_().m_82400_(8)).isEmpty());
    }

    /** A combat engineer carrying mines lays them at the aimed point and reports. */
    @Test
    void minefield() {
        Host h = Host.boot();
        PmcUnitEntity eng = unit(h, -10, -10);
        // The shovel in hand and the two TM-62 mines in the pocket equip this unit to lay; a fresh
        // unit with neither is refused with 'No engineers'.
        eng.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "iron_shovel"))));
        RoleKit.inventory(eng).setStackInSlot(RoleKit.FIRST_POCKET,
                new ItemStack(com.atsuishio.superbwarfare.init.ModItems.TM_62.get(), 2));
        assertEquals(List.of("[chat] [Minefield ×0] No engineers"), order("quick_minefield", null, unit(h, -11, -10)));
        // The ':0:auto' parameters go with the order unchanged; the two carried mines give 'Laying
        // 2'.
        List<String> out = order("quick_minefield:0:auto", new BlockPos(-10, 63, -16), eng);
        assertTrue(out.toString().contains("Laying 2"), out.toString());
        int from = Host.OUTPUT.size();
        // 600 ticks give the engineer time to reach the point, lay both mines and report 'Laid 2'.
        h.tick(600);
        String later = Host.OUTPUT.subList(from, Host.OUTPUT.size()).toString();
        assertTrue(later.contains("[Minefield") && later.contains("Laid 2"), later);
    }

    /** A unit without the kit fetches a loose one and equips it; one report at the end. */
    @Test
    void searchGear() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 14, 14);
        // The loose kit lies at block centre, four and a half blocks east of the unit.
        h.level.m_7967_(new ItemEntity(h.level, 18.5, 64, 14.5,
                new ItemStack(com.atsuishio.superbwarfare.init.ModItems.MEDICAL_KIT.get())));
        List<String> out = order("quick_search_gear:medic", null, a);
        assertTrue(out.toString().contains("[Search gear ×1] Searching for "), out.toString());
        int from = Host.OUTPUT.size();
        // 300 ticks cover the walk, pickup and equip, and the single Equipped report comes at the
        // end.
        h.tick(300);
        String later = Host.OUTPUT.subList(from, Host.OUTPUT.size()).toString();
        assertTrue(later.contains("[Search gear ×1] Equipped: "), later);
        assertTrue(RoleKit.holds(a, RoleKit.Kit.MEDIC));
    }

    /** With a relay bound to a powered radar beacon, own units near its infantry contacts attack them. */
    @Test
    void signalAttack() {
        Host h = Host.boot();
        PmcUnitEntity own = unit(h, 30, 40);
        own.m_21008_(InteractionHand.MAIN_HAND, ak47());
        // Without a relay in either hand the order is refused on the actionbar, even with an armed
        // unit selected.
        assertEquals(List.of("[actionbar] You carry no signal relay"), order("quick_signal_infantry", null, own));
        // A hostile RU unit four blocks from own serves as the infantry contact.
        net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        ru.m_6034_(34, 64, 40);
        h.level.m_7967_(ru);
        BlockPos at = new BlockPos(30, 64, 30);
        // The beacon block is placed first; its block entity is then loaded with owner, power, MTI
        // mode and energy.
        h.level.m_46597_(at, com.ralreza.tacz_sewv.init.ModBlocks.ZONE_BEACON.get().m_49966_());
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128362_("Owner", h.player.m_20148_());
        tag.m_128379_("Powered", true);
        tag.m_128359_("Mode", "MTI");
        tag.m_128405_("Energy", 1_000_000);
        h.level.m_7702_(at).m_142466_(tag);
        // A few ticks let the powered beacon register the contact before the relay is used.
        h.tick(5);
        ItemStack relay = new ItemStack(com.ralreza.tacz_sewv.init.ModItems.SIGNAL_RELAY.get());
        net.minecraft.nbt.CompoundTag bind = new net.minecraft.nbt.CompoundTag();
        // Each binding names the beacon's dimension and packed position, and the relay keeps a
        // list of them under SignalRadars.
        bind.m_128359_("Dim", "minecraft:overworld");
        bind.m_128356_("Pos", at.m_121878_());
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        list.add(bind);
        relay.m_41784_().m_128365_("SignalRadars", list);
        h.player.m_21008_(InteractionHand.OFF_HAND, relay);
        try {
            // No units are sent: the relay's contacts decide who engages, and own, near the
            // contact, is moved toward it.
            List<String> out = order("quick_signal_infantry", null);
            assertTrue(out.toString().contains("1 units engaging 1 Infantry"), out.toString());
            assertEquals(OrderType.MOVE_TO_POSITION, own.getOrder());
        } finally {
            // The relay is removed and the hostile discarded so neither affects later tests.
            h.player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            ru.m_146870_(); // the hostile would fight on into later tests
        }
    }

    /** A unit with a gun scavenges loose ammo for it and the run is reported. */
    @Test
    void scavenge() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, -14, 14);
        // Asked with no units, before a is armed, the order is refused with a ×0 count.
        assertEquals(List.of("[chat] [Scavenge ×0] No units to scavenge"), order("quick_scavenge", null));
        a.m_21008_(InteractionHand.MAIN_HAND, ak47());
        // Thirty matching rounds lie loose four and a half blocks west of the unit.
        h.level.m_7967_(new ItemEntity(h.level, -18.5, 64, 14.5, com.tacz.guns.api.item.builder.AmmoItemBuilder.create()
                .setId(new ResourceLocation("tacz", "762x39")).setCount(30).build()));
        List<String> out = order("quick_scavenge", null, a);
        assertTrue(out.toString().contains("[Scavenge ×1] 1 units scavenging"), out.toString());
        int from = Host.OUTPUT.size();
        // 400 ticks cover the trip to the ammo and the final report.
        h.tick(400);
        String later = Host.OUTPUT.subList(from, Host.OUTPUT.size()).toString();
        assertTrue(later.contains("Scavenging done"), later);
    }

    /** Dragging a batch's move point on the map shifts every unit of the batch. */
    @Test
    void dragMoveWaypoint() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 20, -2), b = unit(h, 22, -2);
        order("quick_move", new BlockPos(30, 63, -2), a, b);
        // Dragging the batch's MOVE marker to (30,64,8) retargets every listed unit of that batch
        // id.
        NetworkHandler.CHANNEL.sendToServer(new com.ralreza.tacz_sewv.network.PacketMoveWaypoint(
                com.ralreza.tacz_sewv.map.MarkerOrder.Type.MOVE, OrderBatch.of(a),
                List.of(a.m_19879_(), b.m_19879_()), 0, new BlockPos(30, 64, 8), true, false));
        // Both units now aim at the dragged block's centre, z 8.5.
        assertEquals(8.5, a.getMoveToTarget().f_82481_, 1e-9);
        assertEquals(8.5, b.getMoveToTarget().f_82481_, 1e-9);
    }

    /** The event-mark engine deals marks for the player out in the simulated band and saves them. */
    @Test
    void eventMarksAreDealt() {
        Host h = Host.boot();
        com.ralreza.tacz_sewv.procedural.marks.EventMarkData data =
                com.ralreza.tacz_sewv.procedural.marks.EventMarkData.get(h.level);
        // Cleared so the check sees only marks dealt during this test.
        data.marks().clear();
        h.player.m_6034_(3000.5, 64, 0.5); // events keep away from the player's base at spawn
        try {
            // Each 20-tick step may draw an event whose sites all fall too near, so allow a few.
            for (int i = 0; i < 60 && data.marks().isEmpty(); i++) h.tick(20);
            // Up to 60 steps of 20 ticks, 1200 ticks in all, must have produced at least one mark.
            assertFalse(data.marks().isEmpty());
            var mark = data.marks().get(0);
            assertEquals(h.player.m_20148_(), mark.owner);
            // The first mark belongs to the player and lies more than 100 blocks away in the
            // horizontal plane.
            assertTrue(Math.hypot(mark.x - h.player.m_20185_(), mark.z - h.player.m_20189_()) > 100);
        } finally {
            // The player is put back near spawn for the tests that follow.
            h.player.m_6034_(0.5, 64, 0.5);
        }
    }
}
