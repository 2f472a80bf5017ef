package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.invasion.PmcOwnerSupport;
import com.ralreza.tacz_sewv.network.NetworkHandler;
import com.ralreza.tacz_sewv.notify.HudNotify;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Keeps at most one scavenge run per player, keyed by player UUID, and advances every run from the
 * server tick. start() uses put, so starting again for the same player replaces the earlier run in
 * the map.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class ScavengeTracker {

    /** Runs are polled every this many server ticks (twice a second). */
    private static final int POLL_INTERVAL = 10;
    /** A leg committed this many ticks to one source (≈20s) gives up on it and re-picks. */
    private static final long SOURCE_WALK_TICKS = 400;

    /** One run per player. */
    private static final Map<UUID, Run> ACTIVE = new HashMap<>();

    private ScavengeTracker() {}

    /**
     * All legs of a run share one Reservations set. It is handed to every find, so a pick can
     * account for the sources and plans other legs have already claimed.
     */
    static final class Run {
        final UUID playerId;
        final ScavengeSources.Context ctx;
        final List<Leg> legs = new ArrayList<>();
        final Reservations reserved = new Reservations();
        final ScavengeTally tally = new ScavengeTally();
        long deadline;
        // Units that refused, by reason: pockets full, or nothing to take.
        int full;
        int empty;

        Run(UUID playerId, ScavengeSources.Context ctx) {
            this.playerId = playerId;
            this.ctx = ctx;
        }

        /**
         * A leg with no source claims nothing. unclaim must receive the same key and plan that
         * claim added, so callers unclaim before they clear source or plan.
         */
        void claim(Leg leg) {
            if (leg.source != null) {
                reserved.add(leg.source.key(), leg.plan);
            }
        }

        void unclaim(Leg leg) {
            if (leg.source != null) {
                reserved.remove(leg.source.key(), leg.plan);
            }
        }
    }

    static final class Leg {
        final int unitId;
        ScavengeStage stage = ScavengeStage.AMMO;
        @Nullable ScavengeSource source;
        Map<String, Integer> plan = Map.of();
        /** Tick the unit committed to {@link #source} — the stuck-walk clock. */
        long sourceSince;
        /**
         * Keys of sources this leg gave up on or took from, in its current stage only. It is
         * cleared when the leg moves on to a later stage.
         */
        final Set<Object> tried = new HashSet<>();
        int taken;
        boolean done;

        Leg(int unitId) {
            this.unitId = unitId;
        }
    }

    // -- compose ------------------------------------------------------------------------------

    static Run newRun(ServerLevel level, ServerPlayer issuer, @Nullable BlockPos ownStockpile) {
        // The issuer's UUID serves both as the run's map key and as the owner in the source
        // context.
        return new Run(issuer.m_20148_(), ScavengeSources.Context.of(level, issuer.m_20148_(), ownStockpile));
    }

    /** Add a unit as another leg: it walks to its first source and takes that source's plan. The leg
     *  re-picks its own next source as things empty. */
    static void addLeg(Run run, PmcUnitEntity pmc, ScavengeStage stage, ScavengeSources.Pick first, long now) {
        // The leg keeps only the unit's m_19879_ id. Each poll looks the unit up again through
        // level.m_6815_, so a unit that is gone ends its leg.
        Leg leg = new Leg(pmc.m_19879_());
        leg.stage = stage;
        run.legs.add(leg);
        // assign also stamps sourceSince with now, which starts the stuck-walk clock for this
        // first source.
        assign(run, leg, pmc, first, now);
    }

    static void start(Run run, long now) {
        // The deadline is an absolute tick on the same clock as now. tick() compares it against
        // level.m_46467_().
        run.deadline = now + SewvConfig.SCAVENGE_TIMEOUT_TICKS.get();
        ACTIVE.put(run.playerId, run);
    }

    /** The run opener: a source for this player, trying the stages in order — a unit with no ammo in
     *  reach can still answer with UTILITY or ARMOR. Null when nothing is found; the stage that
     *  produced it comes back through {@code stageOut}. */
    @Nullable
    static ScavengeSources.Pick firstSource(Run run, ScavengeWants wants, ScavengeStage[] stageOut) {
        double radius = SewvConfig.SCAVENGE_RADIUS.get();
        for (ScavengeStage stage : ScavengeStage.values()) {
            // No leg exists yet, so nothing counts as tried.
            ScavengeSources.Pick src = ScavengeSources.find(run.ctx, wants, stage, radius, run.reserved, Set.of());
            if (src != null) {
                stageOut[0] = stage;
                return src;
            }
        }
        return null;
    }

    // -- control ------------------------------------------------------------------------------

    /** Stop the player's run: walking legs drop back to free-fire in place. */
    public static boolean cancelPlayer(UUID playerId, @Nullable ServerLevel level) {
        // The run is removed first, so the tick loop never sees it again. The legs are not
        // finished here, and their claims are dropped together with the run.
        Run run = ACTIVE.remove(playerId);
        if (run == null) {
            return false;
        }
        // Without a level, the run still ends, but the units keep whatever order they had.
        if (level != null) {
            for (Leg leg : run.legs) {
                if (!leg.done && level.m_6815_(leg.unitId) instanceof PmcUnitEntity pmc) {
                    dropWalk(pmc);
                }
            }
        }
        return true;
    }

    public static boolean isActive(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    public static boolean isScavenging(PmcUnitEntity pmc) {
        for (Run run : ACTIVE.values()) {
            for (Leg leg : run.legs) {
                if (!leg.done && leg.unitId == pmc.m_19879_()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ends the unit's open legs and gives back their claims. Idempotent. */
    public static void release(PmcUnitEntity pmc) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        for (Run run : ACTIVE.values()) {
            for (Leg leg : run.legs) {
                if (!leg.done && leg.unitId == pmc.m_19879_()) {
                    // The leg stays in run.legs after finishing, so report still counts it. The
                    // unit's walk order is left as it is.
                    finish(run, leg);
                }
            }
        }
    }

    // -- tick -----------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts only on the END phase, so the work runs once per server tick.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % POLL_INTERVAL != 0) {
            return;
        }
        // An explicit iterator lets finished or orphaned runs be removed while looping. A run
        // dropped for logout or a dimension change is never reported, and its units keep their
        // orders.
        Iterator<Map.Entry<UUID, Run>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Run run = it.next().getValue();
            ServerPlayer player = server.m_6846_().m_11259_(run.playerId);
            if (player == null || player.m_9236_() != run.ctx.level()) {
                it.remove(); // logged out or left the run's dimension
                continue;
            }
            // The run is removed before it is reported, so a report happens once per run.
            if (tick(run.ctx.level(), player, run)) {
                it.remove();
                report(player, run);
            }
        }
    }

    private static boolean tick(ServerLevel level, ServerPlayer player, Run run) {
        long now = level.m_46467_();
        // The timeout is read once per poll, so every leg in this pass agrees on it.
        boolean timedOut = now >= run.deadline;
        for (Leg leg : run.legs) {
            if (leg.done) {
                continue;
            }
            // Ownership is checked on every poll. A unit that changes hands stops counting for
            // this run.
            if (!(level.m_6815_(leg.unitId) instanceof PmcUnitEntity pmc) || !pmc.m_6084_()
                    || !PmcOwnerSupport.isOwner(player, pmc)) {
                finish(run, leg); // died, gone, or no longer the player's
                continue;
            }
            if (timedOut || pmc.m_20202_() != null) {
                dropWalk(pmc); // timed out, or riding something
                finish(run, leg);
                continue;
            }
            tickLeg(level, run, leg, pmc, now);
        }
        // The run ends only when every leg is done. A run with no legs ends on its first poll.
        for (Leg leg : run.legs) {
            if (!leg.done) {
                return false;
            }
        }
        return true;
    }

    private static void tickLeg(ServerLevel level, Run run, Leg leg, PmcUnitEntity pmc, long now) {
        ScavengeSource src = leg.source;
        Vec3 at = src == null ? null : ScavengeSources.position(level, src);
        // Example: a leg committed at tick 1000 first gives up at the poll after tick 1400, such
        // as 1410. The key goes into tried so this stage won't pick that source again.
        if (src == null || at == null || now - leg.sourceSince > SOURCE_WALK_TICKS) {
            // No source, no position for it, or walked to it too long: skip it and pick the next.
            if (src != null) {
                leg.tried.add(src.key());
            }
            next(run, leg, pmc, now);
            return;
        }
        // The move order is reissued on every poll while out of reach, which restores it if
        // something else changed the order.
        if (!ScavengeSources.inReach(level, pmc, src, at)) {
            pmc.setOrder(OrderType.MOVE_TO_POSITION);
            pmc.setMoveToTarget(at);
            return;
        }
        ScavengeWants wants = ScavengeWants.of(level, pmc);
        if (wants == null) {
            dropWalk(pmc);
            finish(run, leg);
            return;
        }
        int got = ScavengeSources.take(run.ctx, wants, leg.stage, src, leg.plan, run.tally);
        leg.taken += got;
        if (got > 0 && leg.stage == ScavengeStage.AMMO) {
            // Got ammo: clear the out-of-ammo notice.
            HudNotify.clearAmmoOut(pmc);
        }
        // The source is marked tried after one take even if it still holds items. The leg then
        // re-picks with fresh wants.
        leg.tried.add(src.key());
        if (wants.pocketsFull()) {
            dropWalk(pmc);
            finish(run, leg);
            return;
        }
        next(run, leg, pmc, now);
    }

    /** The current source is spent: pick another one in this stage or a later one, or stand down. */
    private static void next(Run run, Leg leg, PmcUnitEntity pmc, long now) {
        // Unclaim while source and plan are still set, because the reservation is removed by that
        // exact key and plan.
        run.unclaim(leg);
        leg.source = null;
        leg.plan = Map.of();
        ServerLevel level = run.ctx.level();
        ScavengeWants wants = ScavengeWants.of(level, pmc);
        if (wants == null || wants.pocketsFull()) {
            dropWalk(pmc);
            finish(run, leg);
            return;
        }
        double radius = SewvConfig.SCAVENGE_RADIUS.get();
        // Never fall back to an earlier stage.
        for (ScavengeStage stage = leg.stage; stage != null; stage = ScavengeRules.next(stage)) {
            // Tried sources only count within the leg's current stage.
            Set<Object> tried = stage == leg.stage ? leg.tried : Set.of();
            ScavengeSources.Pick src = ScavengeSources.find(run.ctx, wants, stage, radius, run.reserved, tried);
            if (src != null) {
                if (stage != leg.stage) {
                    // Keys tried in the earlier stage don't apply to the new one.
                    leg.tried.clear();
                }
                leg.stage = stage;
                assign(run, leg, pmc, src, now);
                return;
            }
        }
        dropWalk(pmc);
        finish(run, leg);
    }

    /** Commits the leg to the pick, claims it and sends the unit walking to it. */
    private static void assign(Run run, Leg leg, PmcUnitEntity pmc, ScavengeSources.Pick pick, long now) {
        leg.source = pick.source();
        leg.plan = pick.plan();
        leg.sourceSince = now;
        run.claim(leg);
        Vec3 at = ScavengeSources.position(run.ctx.level(), pick.source());
        // With no position there is no walk order. The next poll finds position null and moves on
        // to another source.
        if (at != null) {
            pmc.setOrder(OrderType.MOVE_TO_POSITION);
            pmc.setMoveToTarget(at);
        }
    }

    /**
     * Leaves the unit's order alone. Callers that want it to stop walking call dropWalk first.
     */
    private static void finish(Run run, Leg leg) {
        run.unclaim(leg);
        leg.source = null;
        leg.plan = Map.of();
        leg.done = true;
    }

    static void report(ServerPlayer player, Run run) {
        // The count is every leg in the run, including units that took nothing.
        NetworkHandler.orderFeedback(player, "scavenge", "message.tacz_sewv.scavenge", run.legs.size(), ChatFormatting.GREEN);
        for (Component line : run.tally.lines()) {
            OrderReport.ok(player, line);
        }
        if (run.tally.isEmpty() && !run.legs.isEmpty()) {
            OrderReport.ok(player, Component.m_237115_("message.tacz_sewv.scavenge.nothing_taken").m_130940_(ChatFormatting.GRAY));
        }
        reportRefused(player, run);
    }

    /** Reports the units that refused, by reason. */
    static void reportRefused(ServerPlayer player, Run run) {
        if (run.full > 0) {
            OrderReport.ok(player, NetworkHandler.orderLine("scavenge", run.full,
                    Component.m_237115_("message.tacz_sewv.scavenge.full").m_130940_(ChatFormatting.GRAY)));
        }
        if (run.empty > 0) {
            OrderReport.ok(player, NetworkHandler.orderLine("scavenge", run.empty,
                    Component.m_237115_("message.tacz_sewv.scavenge.nothing").m_130940_(ChatFormatting.GRAY)));
        }
    }

    private static void dropWalk(PmcUnitEntity pmc) {
        // Only a MOVE_TO_POSITION order is undone, so any other order given in the meantime
        // survives.
        if (pmc.getOrder() == OrderType.MOVE_TO_POSITION) {
            pmc.setOrder(OrderType.FREE_FIRE);
            pmc.m_21573_().m_26573_();
        }
    }
}
