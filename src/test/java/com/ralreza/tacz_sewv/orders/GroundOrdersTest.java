/*
 * Each test spawns PMC units with OrdersJobsTest.unit, sends a quick order id through
 * OrdersJobsTest.order with an optional aimed block, and checks the chat line that comes back.
 * That line holds a bracketed label with the count of units taken, and ×0 with a reason when the
 * order is refused. The test then ticks the world and checks the goal's effect on the unit's
 * position, its bridge-interface state or its persistent data. quick_hold serves as the new order
 * that ends entrench, patrol and cruise states.
 */
package com.ralreza.tacz_sewv.orders;

import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.ak47;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.order;
import static com.ralreza.tacz_sewv.orders.OrdersJobsTest.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.block.StockpileBlockEntity;
import com.ralreza.tacz_sewv.bridge.IEntrenched;
import com.ralreza.tacz_sewv.bridge.IVehiclePatrol;
import com.ralreza.tacz_sewv.entity.ai.support.PatrolSupport;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.fob.FobInstance;
import com.ralreza.tacz_sewv.fob.FobManager;
import com.ralreza.tacz_sewv.fob.FobSupport;
import com.ralreza.tacz_sewv.init.ModItems;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;
import net.nekoyuni.SimpleEnemyMod.registry.ModEntities;
import org.junit.jupiter.api.Test;

/** The ground quick orders (attack, entrench, patrol/search, return to FOB) and the unit goals they start. */
class GroundOrdersTest {

    /**
     * Horizontal distance from e to (x, z) with height ignored; a unit at (11, 64, 9) against
     * (10.5, 8.5) gives hypot(0.5, 0.5) ≈ 0.71.
     */
    private static double flat(Entity e, double x, double z) {
        return Math.hypot(e.m_20185_() - x, e.m_20189_() - z);
    }

    /** Entrench digs the unit in at the aimed point; EntrenchGoal walks it there and holds; a new order stands it down. */
    @Test
    void entrenchHoldsTheSpot() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 2, 8);
        // The aimed block is at y = 63, and the unit is expected at its centre (10.5, 8.5).
        assertEquals(List.of("[chat] [Entrench ×1] 1 units digging in"), order("quick_entrench", new BlockPos(10, 63, 8), a));
        assertTrue(((IEntrenched) a).sewv$isEntrenched());
        // Digging in leaves the unit on FREE_FIRE rather than a hold order.
        assertEquals(OrderType.FREE_FIRE, a.getOrder());
        h.tick(100);
        assertTrue(flat(a, 10.5, 8.5) <= 1.5, "dug in at the spot: " + a.m_20182_());
        a.m_6034_(14.5, 64, 8.5); // pushed off it
        h.tick(60);
        assertTrue(flat(a, 10.5, 8.5) <= 1.5, "walked back: " + a.m_20182_());
        // Any new order, here quick_hold, must clear the entrenched flag.
        order("quick_hold", null, a);
        assertFalse(((IEntrenched) a).sewv$isEntrenched());
    }

    /** Patrol and search give the unit an area task that AreaTaskInfantryGoal walks, within the ordered radius. */
    @Test
    void patrolAndSearchWalkTheArea() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, -6, 8);
        // Without an aimed point the patrol is refused with ×0; the ":48" suffix is the radius.
        assertEquals(List.of("[chat] [Patrol ×0] No point aimed at"), order("quick_patrol:48", null, a));
        assertEquals(List.of("[chat] [Patrol ×1] 1 units patrolling"), order("quick_patrol:48", new BlockPos(-30, 63, 8), a));
        IVehiclePatrol patrol = (IVehiclePatrol) a;
        // The stored origin is the aimed block raised by one, from y 63 to 64.
        assertEquals(new BlockPos(-30, 64, 8), patrol.sewv$getPatrolOrigin());
        // Mode 0 is the patrol; the search order below switches it to 1.
        assertEquals(0, patrol.sewv$getPatrolMode());
        h.tick(60);
        assertTrue(flat(a, -6, 8) > 2, "walking the patrol: " + a.m_20182_());
        BlockPos wp = PatrolSupport.currentWaypoint(a, null);
        // The waypoint must lie within the 48 radius of (-30, 8), plus 0.5 slack; adding 30 and
        // subtracting 8 gives its offset from the origin.
        assertTrue(Math.hypot(wp.m_123341_() + 30, wp.m_123343_() - 8) <= 48.5, "waypoint in radius: " + wp);
        assertEquals(List.of("[chat] [Search ×1] 1 units searching"), order("quick_search", new BlockPos(-40, 63, 8), a));
        assertEquals(1, patrol.sewv$getPatrolMode());
        // The map marker of the search drags its centre (PacketMoveWaypoint).
        com.ralreza.tacz_sewv.network.NetworkHandler.CHANNEL.sendToServer(new com.ralreza.tacz_sewv.network.PacketMoveWaypoint(
                com.ralreza.tacz_sewv.map.MarkerOrder.Type.SEARCH, com.ralreza.tacz_sewv.order.OrderBatch.of(a),
                List.of(a.m_19879_()), -1, new BlockPos(-40, 64, 20), true, false));
        // The packet's new position moves the origin's z from 8 to 20.
        assertEquals(20, patrol.sewv$getPatrolOrigin().m_123343_());
        order("quick_hold", null, a);
        // quick_hold clears the patrol origin to null.
        assertEquals(null, patrol.sewv$getPatrolOrigin());
    }

    /** Return to FOB makes the unit a resident that walks home, then FobResupplyGoal tops its ammo up at the stockpile. */
    @Test
    void routeToFobThenResupply() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 8, -20);
        // Before any FOB exists the order is refused with ×0.
        assertEquals(List.of("[chat] [Return to FOB ×0] You have no FOB"), order("quick_route_fob", null, a));
        BlockPos bench = new BlockPos(40, 64, -20);
        // The FOB is registered at the bench and owned by the player.
        FobInstance fob = FobManager.get(h.level).addFob(bench, h.player.m_20148_(), h.level);
        BlockPos pile = bench.m_7918_(3, 0, 0);
        h.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STOCKPILE.get()));
        // Using the stockpile item on the top face of the block below pile places the stockpile at
        // pile.
        ModItems.STOCKPILE.get().m_6225_(new UseOnContext(h.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pile.m_7495_()), Direction.UP, pile.m_7495_(), false)));
        assertEquals(pile, fob.stockpilePos);
        // Sixty rounds of TaCZ 762x39 ammo go into the stockpile's item handler for the resupply
        // goal to draw from.
        ItemHandlerHelper.insertItem(((StockpileBlockEntity) h.level.m_7702_(pile)).items(),
                AmmoItemBuilder.create().setId(new ResourceLocation("tacz", "762x39")).setCount(60).build(), false);
        a.m_21008_(InteractionHand.MAIN_HAND, ak47());

        assertEquals(List.of("[chat] [Return to FOB ×1] 1 units heading back to the FOB"), order("quick_route_fob", null, a));
        // The unit is stamped to the bench position as its home.
        assertEquals(bench, FobSupport.stampPos(a));
        assertTrue(fob.assignedLiving.contains(a.m_20148_()));
        // ROUTE_PENDING stays set until the unit arrives home.
        assertTrue(a.getPersistentData().m_128441_(FobSupport.ROUTE_PENDING));
        h.tick(300);
        assertFalse(a.getPersistentData().m_128441_(FobSupport.ROUTE_PENDING), "home: " + a.m_20182_());
        assertEquals(OrderType.FREE_FIRE, a.getOrder());
        // Only stacks that TaCZ's IAmmo recognises are counted, summed over every slot of the
        // unit's role inventory.
        int ammo = 0;
        for (int i = 0; i < RoleKit.inventory(a).getSlots(); i++) {
            if (com.tacz.guns.api.item.IAmmo.getIAmmoOrNull(RoleKit.inventory(a).getStackInSlot(i)) != null) {
                ammo += RoleKit.inventory(a).getStackInSlot(i).m_41613_();
            }
        }
        assertTrue(ammo > 0, "resupplied at the stockpile");
    }

    /** Attack takes the entity under the crosshair; a target id lost on reload is rebound, a gone target falls back to free fire. */
    @Test
    void attackTargetRestored() {
        Host h = Host.boot();
        PmcUnitEntity a = unit(h, 6, 2);
        h.player.m_146922_(0f);
        // Aiming straight up leaves no entity under the crosshair, so the attack is refused with
        // ×0.
        h.player.m_146926_(-90f); // at the sky
        assertEquals(List.of("[chat] [Attack ×0] No target aimed at"), order("quick_attack", null, a));
        AbstractUnit ru = ModEntities.RUUNIT.get().m_20615_(h.level);
        // The RU unit stands 12 blocks along +z from the player, in the line of sight once the
        // pitch is levelled.
        ru.m_6034_(0.5, 64, 12.5);
        ru.m_21557_(true); // stands still
        h.level.m_7967_(ru);
        h.player.m_146926_(0f); // level, facing +z at it
        List<String> out = order("quick_attack", null, a);
        assertEquals(1, out.size(), out.toString());
        // Only the prefix of the chat line is checked.
        assertTrue(out.get(0).startsWith("[chat] [Attack ×1] 1 units attacking "), out.get(0));
        assertEquals(OrderType.ATTACK_THAT_TARGET, a.getOrder());
        assertEquals(ru.m_19879_(), a.getAttackTargetId());

        a.setAttackTargetId(-1); // entity ids do not survive a reload
        h.tick(20);
        // After 20 ticks the goal has bound the cleared id back to the same living entity.
        assertEquals(ru.m_19879_(), a.getAttackTargetId());

        // With the target removed and the id cleared again, there is nothing left to rebind, so
        // the order must drop to FREE_FIRE.
        ru.m_146870_();
        a.setAttackTargetId(-1);
        a.f_19797_ = 600; // past the grace window
        h.tick(20);
        assertEquals(OrderType.FREE_FIRE, a.getOrder());
    }
}
