package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Registry of area-suppression orders given to units. Orders issued together
 * form a batch; once the batch is due, its remaining orders are dropped and the
 * issuing player gets one summary line.
 * <p>
 * Static fields, no persistence.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SuppressOrders {

    /** How long an order stays active, and the delay before its batch reports. */
    public static final long BUDGET_TICKS = 300L;

    /** Self-defence radius for vehicle crews. */
    public static final double CREW_SELF_DEFENCE = 24.0;

    /** Self-defence radius for units on foot. */
    public static final double FOOT_SELF_DEFENCE = 5.0;

    /** Bookkeeping shared by the units of one issue. */
    private static final class Batch {
        @javax.annotation.Nullable final UUID owner;
        final long dueTick; // server tick at which the batch reports
        int members;
        int rounds;

        Batch(@javax.annotation.Nullable UUID owner, long dueTick) {
            this.owner = owner;
            this.dueTick = dueTick;
        }
    }

    private record Order(BlockPos pos, long deadline, Batch batch) {}

    /**
     * Keyed by the unit's runtime entity id; each unit holds at most one order.
     */
    private static final Map<Integer, Order> ORDERS = new HashMap<>();
    private static final List<Batch> BATCHES = new ArrayList<>();

    private SuppressOrders() {}

    /** Give each unit an order to suppress {@code pos}, all in one new batch. */
    public static void assign(Collection<? extends AbstractUnit> units, BlockPos pos,
                              @javax.annotation.Nullable UUID owner,
                              long gameTime, long serverTick) {
        // No batch is created for an empty selection, so nothing reports later.
        if (units.isEmpty()) return;
        // The batch's due tick counts server ticks, while each order's deadline counts game time;
        // the two clocks are passed in separately.
        Batch batch = new Batch(owner, serverTick + BUDGET_TICKS);
        // One immutable position is shared by every order of the batch and is unaffected if the
        // caller later mutates pos.
        BlockPos at = pos.m_7949_();
        for (AbstractUnit unit : units) {
            // Clearing first decrements the earlier batch, so a unit counts in only one batch.
            clear(unit); // a re-issue replaces the earlier order
            ORDERS.put(unit.m_19879_(), new Order(at, gameTime + BUDGET_TICKS, batch));
            batch.members++;
        }
        BATCHES.add(batch);
    }

    public static void clear(AbstractUnit unit) {
        Order o = ORDERS.remove(unit.m_19879_());
        // The old batch stays in BATCHES until due; if all its members were reassigned, its report
        // is skipped.
        if (o != null) o.batch.members--;
    }

    /** Point this unit should suppress, or null when it has no order or the order lapsed. */
    @javax.annotation.Nullable
    public static BlockPos active(AbstractUnit unit, long gameTime) {
        Order o = ORDERS.get(unit.m_19879_());
        // The comparison is strict: an order issued at game time 1000 is active through 1299 and
        // lapses at 1300.
        return (o != null && gameTime < o.deadline) ? o.pos : null;
    }

    /** True when the unit's target is alive and within {@code radius}. */
    public static boolean selfDefence(AbstractUnit unit, double radius) {
        LivingEntity t = unit.m_5448_();
        // Comparing squared distances avoids a square root; FOOT_SELF_DEFENCE 5 compares against
        // 25.
        return t != null && t.m_6084_() && t.m_20280_(unit) <= radius * radius;
    }

    /** Should {@code mob}'s rifle hold? True for a unit on foot with an active
     *  order and no target within {@link #FOOT_SELF_DEFENCE}. */
    public static boolean preemptsRifle(Mob mob) {
        // Mounted units never hold their rifle here.
        return mob instanceof AbstractUnit u
                && u.m_20202_() == null
                && active(u, u.m_9236_().m_46467_()) != null
                && !selfDefence(u, SuppressOrders.FOOT_SELF_DEFENCE);
    }

    /** Count a round fired under this unit's order towards its batch. */
    public static void noteRound(AbstractUnit unit) {
        Order o = ORDERS.get(unit.m_19879_());
        // Rounds fired after the batch settles are not counted, because its orders are gone by
        // then.
        if (o != null) o.batch.rounds++;
    }

    /** Drop every order and batch. */
    public static void clearAll() {
        ORDERS.clear();
        BATCHES.clear();
    }

    // ---- the completion chain ----

    /** How often due batches are checked, in server ticks. */
    private static final int SWEEP_INTERVAL_TICKS = 20;

    /**
     * Settle due batches: drop their remaining orders and send one chat line per
     * batch to the player who issued it.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || BATCHES.isEmpty()) return;
        MinecraftServer server = event.getServer();
        long tick = server.m_129921_();
        // Batches settle on the first multiple of 20 at or after their due tick. Issued at server
        // tick 1005, a batch is due at 1305 and reported at 1320.
        if (tick % SWEEP_INTERVAL_TICKS != 0) return;
        Iterator<Batch> it = BATCHES.iterator();
        while (it.hasNext()) {
            Batch batch = it.next();
            if (tick < batch.dueTick) continue;
            // Removing through the iterator avoids a ConcurrentModificationException.
            it.remove();
            // Drop the orders that still belong to the settled batch.
            java.util.Iterator<Order> members = ORDERS.values().iterator();
            while (members.hasNext()) {
                // Orders already moved to a newer batch are left alone. members is not decremented
                // here, so the report counts the units still under this batch.
                if (members.next().batch == batch) members.remove();
            }
            report(server, batch);
        }
    }

    private static void report(MinecraftServer server, Batch batch) {
        if (batch.owner == null || batch.members <= 0) return;
        ServerPlayer player = server.m_6846_().m_11259_(batch.owner);
        // An offline owner gets nothing, and since the batch is already removed the report is
        // lost.
        if (player == null) return;
        Component what = batch.rounds > 0
                ? Component.m_237110_("message.tacz_sewv.suppress.complete",
                        batch.rounds).m_130940_(ChatFormatting.GREEN)
                : Component.m_237110_("message.tacz_sewv.suppress.no_lane")
                        .m_130940_(ChatFormatting.GRAY);
        OrderReport.ok(player, NetworkHandler
                .orderLine("suppress", batch.members, what));
    }
}
