package com.ralreza.tacz_sewv.command.quick;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.support.RoleKit;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineSites;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineSpawner;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Tracks minefield orders: each engineer works through its own planned slots and plants
 * one mine per slot from its inventory. Invalid or refused slots are skipped, and a leg
 * ends when its engineer runs out of mines. When every leg of a run is finished, the
 * issuing player gets a report of mines laid and skipped.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class MinefieldTracker {

    /** A planned mine slot: the block {@code pos}, the wall {@code face} (null for ground mines)
     *  and the placement {@code yaw}. */
    public record Planned(BlockPos pos, @Nullable Direction face, float yaw) {
        public Vec3 standAt() { return Vec3.m_82539_(pos); }
    }

    /** One engineer's remaining plan. */
    public static final class Leg {
        final Run run;
        public final int unitId;
        final Deque<Planned> todo;
        long slotDeadline = Long.MIN_VALUE;  // no-show fallback, armed on the first check
        long plantAt = Long.MIN_VALUE;       // when the plant-time expires; set on arrival
        boolean done;

        Leg(Run run, int unitId, List<Planned> plan) {
            this.run = run;
            this.unitId = unitId;
            this.todo = new ArrayDeque<>(plan);
        }

        /** The slot this engineer is working on now, or {@code null} once its plan is empty. */
        public @Nullable Planned current() { return todo.peekFirst(); }
        /** Game tick the plant finishes at, or {@link Long#MIN_VALUE} while not planting. */
        public long plantAt() { return plantAt; }
    }

    /** One order's worth of engineer work plus the tally reported when it finishes. */
    static final class Run {
        final UUID playerId;
        final MineKinds.Kind kind;
        final List<Leg> legs = new ArrayList<>();
        long deadline;
        int laid;
        int skipped;

        Run(UUID playerId, MineKinds.Kind kind) {
            this.playerId = playerId;
            this.kind = kind;
        }
    }

    /** Opens a run for {@code issuer}, before the engineers' plans are added. */
    static Run newRun(ServerPlayer issuer, MineKinds.Kind kind) {
        return new Run(issuer.m_20148_(), kind);
    }

    /** Adds one engineer's mine sequence; an empty plan is dropped, not registered. */
    static void addLeg(Run run, PmcUnitEntity pmc, List<Planned> plan) {
        if (plan.isEmpty()) return;
        run.legs.add(new Leg(run, pmc.m_19879_(), plan));
    }

    /**
     * Arms the run's timeout, adds the slots already skipped during planning to its tally,
     * and registers the run and each of its engineers.
     */
    static void start(Run run, long now, int skippedAtPlan) {
        // The deadline is compared with the level's game time in the driver, so now must be on
        // that clock.
        run.deadline = now + SewvConfig.MINEFIELD_TIMEOUT_TICKS.get();
        run.skipped += skippedAtPlan;
        // A second run for the same player replaces the first in the map.
        ACTIVE.put(run.playerId, run);
        // A unit already in another run's leg is re-pointed here, so legFor from then on returns
        // this leg.
        for (Leg leg : run.legs) BY_UNIT.put(leg.unitId, leg);
    }

    private MinefieldTracker() {}

    private static final int POLL_INTERVAL = 20;
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();
    /** unitId -> leg. */
    private static final Map<Integer, Leg> BY_UNIT = new HashMap<>();

    /** The live leg for this engineer, or {@code null} if none covers it. A leg that already
     *  finished is stale: treat as none. */
    public static @Nullable Leg legFor(PmcUnitEntity pmc) {
        if (BY_UNIT.isEmpty()) return null;
        Leg leg = BY_UNIT.get(pmc.m_19879_());
        return leg != null && !leg.done ? leg : null;
    }

    /** {@code true} while {@code playerId} has a run in flight. */
    public static boolean isActive(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    /** {@code true} while this NPC still has a live minefield leg. */
    public static boolean isLaying(PmcUnitEntity pmc) {
        return legFor(pmc) != null;
    }

    /** Cancels {@code playerId}'s run, ending every leg without a report. Returns true if there
     *  was a run to cancel. */
    public static boolean cancelPlayer(UUID playerId) {
        Run run = ACTIVE.remove(playerId);
        if (run == null) return false;
        for (Leg leg : run.legs) end(leg);
        return true;
    }

    /** De-registers one engineer; the rest of its run continues. */
    public static void release(PmcUnitEntity pmc) {
        Leg leg = legFor(pmc);
        if (leg != null) end(leg);
    }

    /** Ends one engineer's leg; each of its unplanted mines counts as skipped in its run's tally. */
    private static void end(Leg leg) {
        // The done guard makes end idempotent: plant can reach it through nextSlot and again on
        // its last line, and cancel or the driver may repeat it, without counting leftover slots
        // twice.
        if (!leg.done) leg.run.skipped += leg.todo.size();
        leg.todo.clear();
        leg.done = true;
        // Two-argument remove deletes the mapping only if it still points at this leg, so a newer
        // leg registered for the same unit by a later run stays in place.
        BY_UNIT.remove(leg.unitId, leg);
    }

    /** Arms the slot deadline {@code budget} ticks out on the first call, then reports whether
     *  {@code now} has reached it. */
    public static boolean slotExpired(Leg leg, long now, long budget) {
        // Long.MIN_VALUE means unarmed. For example, budget 100 first checked at tick 1000 gives a
        // deadline of 1100, which expires from tick 1100 on.
        if (leg.slotDeadline == Long.MIN_VALUE) leg.slotDeadline = now + budget;
        return now >= leg.slotDeadline;
    }

    /** Starts the plant countdown if it is not already running. */
    public static void startPlant(Leg leg, long now, int plantTicks) {
        // Repeated calls while already planting do not push the finish time back.
        if (leg.plantAt == Long.MIN_VALUE) leg.plantAt = now + plantTicks;
    }

    /** Drops the current slot and lines up the next one. */
    public static void skip(Leg leg) {
        // Polling an empty plan counts nothing, so skipped only grows for slots that really
        // existed.
        if (leg.todo.pollFirst() != null) leg.run.skipped++;
        nextSlot(leg);
    }

    /**
     * Plants the current mine: re-validates the slot, takes one mine item from the engineer's
     * inventory and places it. A refused placement puts the mine back and skips the slot;
     * running out of mines ends the leg.
     */
    public static void plant(ServerLevel level, PmcUnitEntity pmc, Leg leg) {
        Planned p = leg.current();
        if (p == null) { end(leg); return; }

        MineKinds.Kind kind = leg.run.kind;
        boolean wall = kind.placement() == MineKinds.Placement.WALL;
        // The slot is no longer a valid spot — drop it and move on.
        if (wall ? !MineSpawner.wallSurvives(level, kind, p.pos(), p.face(), pmc) : !MineSites.stillGround(level, p.pos()))  { skip(leg); return; }

        IItemHandlerModifiable inv = RoleKit.inventory(pmc);
        int slot = inv == null ? -1 : findMine(inv, kind);
        if (slot < 0) { end(leg); return; }          // no mine left — end the leg
        ItemStack one = inv.extractItem(slot, 1, false);
        // An empty extraction is treated like having no mine left.
        if (one.m_41619_()) { end(leg); return; }

        boolean ok = wall ? MineSpawner.wall(level, kind, p.pos(), p.face(), pmc, leg.run.playerId)
                : MineSpawner.ground(level, kind, p.pos(), p.yaw(), pmc, leg.run.playerId);
        if (ok) {
            leg.run.laid++;
            leg.todo.pollFirst();
            nextSlot(leg);
        } else {                                      // couldn't set it down here — keep the mine, lose the slot
            // Any remainder that does not fit back is not handled here.
            ItemHandlerHelper.insertItem(inv, one, false);
            skip(leg);
        }
        // Normally already ended through nextSlot; the guard in end keeps this call harmless.
        if (leg.todo.isEmpty()) end(leg);
    }

    /** Resets the slot timers for the next slot, or ends the leg after the last one. */
    private static void nextSlot(Leg leg) {
        // Both timers go back to unset so the next slot gets a fresh no-show window and plant
        // countdown.
        leg.slotDeadline = Long.MIN_VALUE;
        leg.plantAt = Long.MIN_VALUE;
        if (leg.todo.isEmpty()) end(leg);
    }

    // ===== inventory helpers =====

    /** Index of the first mine item of the right kind, searching from slot 6 on. */
    static int findMine(IItemHandlerModifiable inv, MineKinds.Kind kind) {
        // Slots 0 to 5 are never searched for mines.
        for (int slot = RoleKit.FIRST_POCKET; slot < inv.getSlots(); slot++) {
            if (isMine(inv.getStackInSlot(slot), kind)) return slot;
        }
        return -1;
    }

    /** Total mine items of this kind from slot 6 on. */
    static int countMines(@Nullable IItemHandlerModifiable inv, MineKinds.Kind kind) {
        if (inv == null) return 0;
        int n = 0;
        for (int slot = RoleKit.FIRST_POCKET; slot < inv.getSlots(); slot++) {
            ItemStack s = inv.getStackInSlot(slot);
            // Counts items, not stacks: two stacks of 3 give 6.
            if (isMine(s, kind)) n += s.m_41613_();
        }
        return n;
    }

    /** {@code true} for a stored item of this kind's registry id. */
    static boolean isMine(ItemStack stack, MineKinds.Kind kind) {
        // Matching is by registry id only, so any stack of that item counts whatever its data.
        return !stack.m_41619_() && kind.item().equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    // ===== driver =====

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work happens only in the END phase, and only when POLL_INTERVAL divides the server tick
        // count, so state is checked once per 20 ticks.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % POLL_INTERVAL != 0) return;

        Iterator<Map.Entry<UUID, Run>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Run run = it.next().getValue();
            ServerPlayer player = server.m_6846_().m_11259_(run.playerId);
            // An offline player or a player outside a server level loses the run silently, with no
            // report.
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) {
                for (Leg leg : run.legs) end(leg);
                it.remove();
                continue;
            }
            // Once timed out, every open leg is ended below and the run is reported as it stands.
            boolean timedOut = level.m_46467_() >= run.deadline;
            boolean open = false;
            for (Leg leg : run.legs) {
                if (leg.done) continue;
                // A leg survives only while its unit is present in the player's level, alive, not
                // riding anything and still owned by the player.
                if (!timedOut && level.m_6815_(leg.unitId) instanceof PmcUnitEntity pmc
                        && pmc.m_6084_() && pmc.m_20202_() == null
                        && PmcOwnerSupport.isOwner(player, pmc)) {
                    open = true;
                } else {
                    end(leg);
                }
            }
            // The report goes out only after every leg has finished.
            if (!open) {
                it.remove();
                report(player, run);
            }
        }
    }

    static void report(ServerPlayer player, Run run) {
        // Ended legs still count, so this is every engineer that received a plan.
        int engineers = run.legs.size();
        Item mine = ForgeRegistries.ITEMS.getValue(run.kind.item());
        // An unregistered item id falls back to its raw id text.
        Component item = mine != null ? mine.m_41466_() : Component.m_237113_(run.kind.item().toString());
        NetworkHandler.orderFeedback(player, "minefield", "message.tacz_sewv.minefield.laid", run.laid,
                ChatFormatting.GREEN, run.laid, item, engineers);
        if (run.skipped > 0) {
            // Surface the slots that were not laid so the order doesn't look fully done.
            OrderReport.ok(player, NetworkHandler.orderLine("minefield", run.skipped,
                    Component.m_237110_("message.tacz_sewv.minefield.skipped", run.skipped)
                            .m_130940_(ChatFormatting.GRAY)));
        }
    }
}
