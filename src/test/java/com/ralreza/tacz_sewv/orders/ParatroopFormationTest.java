package com.ralreza.tacz_sewv.orders;

import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.hull;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.order;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.ralreza.tacz_sewv.entity.ai.support.FormationSubjects;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import org.junit.jupiter.api.Test;

/** The map menu's paratroop order and the formation orders as the client sends them. */
class ParatroopFormationTest {

    /** paratroop: the helicopter a selected unit rides flies to the point and its riders jump there
     *  and land unhurt; with nobody aboard an aircraft the order is refused. */
    @Test
    void paratroopDropsRidersAtThePoint() {
        Host h = Host.boot();
        VehicleEntity heli = hull(h, ModEntities.AH_6, 0.5, 0.5);
        PmcUnitEntity pilot = unit(h, 0.5, 0.5), a = unit(h, 1.5, 0.5), b = unit(h, -0.5, 0.5);
        BlockPos point = new BlockPos(60, 63, 0);
        assertEquals(List.of("[chat] [Paratroop ×0] No selected unit is aboard an aircraft"), order("paratroop", point, a, b));
        assertTrue(pilot.m_20329_(heli) && a.m_20329_(heli) && b.m_20329_(heli));
        assertEquals(List.of("[chat] [Paratroop ×2] 2 units to jump from 1 aircraft"), order("paratroop", point, a));
        // Until the first rider is down on the ground (it then goes back to its own order).
        for (int t = 0; t < 600 && (a.m_20202_() != null || !a.m_20096_()); t++) h.tick(1);
        for (PmcUnitEntity rider : List.of(a, b)) {
            assertNull(rider.m_20202_());
            assertTrue(Math.hypot(rider.m_20185_() - 60.5, rider.m_20189_() - 0.5) < 8.0, "jumped at the point: " + rider.m_20182_());
            assertEquals(rider.m_21233_(), rider.m_21223_(), "the parachute takes the fall damage away");
        }
        assertSame(heli, pilot.m_20202_());
    }

    /** quick_formation:<shape>: three units form around an elected leader; one unit is too few; when
     *  the leader dies the group re-forms under a successor. */
    @Test
    void formationFormsAndReformsOnLoss() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 2, 2), b = unit(h, 4, 2), c = unit(h, 6, 2);
        assertEquals(List.of("[actionbar] A formation needs at least two units to pick a leader"),
                order("quick_formation:wedge", null, a));
        List<String> out = order("quick_formation:wedge", null, a, b, c);
        assertEquals(1, out.size());
        assertTrue(out.get(0).startsWith("[chat] [Formation ×3] 3 units in formation (Wedge), led by #"), out.get(0));
        PmcUnitEntity leader = List.of(a, b, c).stream().filter(u -> FormationSubjects.leaderOf(u) == null).findFirst().orElseThrow();
        List<PmcUnitEntity> ranks = List.of(a, b, c).stream().filter(u -> u != leader).toList();
        for (PmcUnitEntity f : ranks) {
            assertSame(leader, FormationSubjects.leaderOf(f));
            assertEquals(OrderType.FOLLOW_COMMANDER, f.getOrder());
        }
        assertEquals(OrderType.HOLD_POSITION, leader.getOrder());

        leader.m_6074_();
        h.tick(40);
        PmcUnitEntity next = FormationSubjects.leaderOf(ranks.get(0)) == null ? ranks.get(0) : ranks.get(1);
        PmcUnitEntity follower = next == ranks.get(0) ? ranks.get(1) : ranks.get(0);
        assertSame(next, FormationSubjects.leaderOf(follower));
        assertEquals(OrderType.HOLD_POSITION, next.getOrder());
        assertEquals(OrderType.FOLLOW_COMMANDER, follower.getOrder());
    }
}
