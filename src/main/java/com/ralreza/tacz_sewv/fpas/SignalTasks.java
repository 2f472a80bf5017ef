/*
 * Tracks PMC moves sent out by a signal. `begin` groups a plan into one `Batch`, keeps it in
 * `BATCHES`, and stores one `Task` per PMC in `TASKS`. Every 10 server ticks `sweep` ends a task
 * on contact, on the deadline, or after the PMC has waited at its destination, and switches it to
 * `FREE_FIRE`. It silently drops the task if the PMC is gone, dead or reordered. `closeBatches`
 * then reports each emptied batch to its owner. `Batch.members` must match the live tasks pointing
 * at it, so each task removal decrements it once.
 */
package com.ralreza.tacz_sewv.fpas;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.goal.VehicleTargetScanGoal;
import com.ralreza.tacz_sewv.order.OrderReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * 訊號派發的兵力任務：每次派發為一個 {@link Batch}，每名 PMC 成員一個 {@link Task}；
 * 以 {@code VehicleTargetScanGoal.isCombatant} 判定「交戰 / 清空」，
 * 批次全數結束時對派令者播一則結案摘要。
 *
 * 於伺服器 tick 自行掃描，處理抵達、逾時與 PMC 中途消失三種結束路徑。
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SignalTasks {

    /** 掃描間隔 tick。 */
    private static final int SWEEP_INTERVAL_TICKS = 10;
    /** 抵達後連續 5 秒未接戰 → 清空。 */
    private static final long EVALUATE_TICKS = 100L;
    /**
     * Horizontal arrival radius in blocks when the root entity is not a vehicle; it is compared
     * squared, so 3.0 allows dx²+dz² up to 9.
     */
    private static final double FOOT_ARRIVE = 3.0;

    /** 一次訊號派發的一個共同體。{@code members} 隨任務生滅；歸零即結案。 */
    private static final class Batch {
        final UUID owner;
        /**
         * Live tasks still pointing at this batch: incremented in `begin`, decremented once per
         * task removal, and the batch closes at zero or below.
         */
        int members;
        /**
         * `contacted` and `clear` only grow when a task finishes normally, so their sum leaves out
         * members that dropped out.
         */
        int contacted;
        int clear;
        Batch(UUID owner) { this.owner = owner; }
    }

    /** 單一成員的移動任務（直到交戰 / 清空 / 逾時 / 實體消失）。 */
    private static final class Task {
        final ServerLevel level;
        final Batch batch;
        final Vec3 dest;
        /**
         * Absolute level time in ticks: `SIGNAL_MOVE_SECONDS` times 20, so 60 seconds gives the
         * start time plus 1200.
         */
        final long deadline;
        /**
         * Marks "not yet arrived"; it is set once on first arrival and never reset, even if the
         * PMC later leaves the radius.
         */
        long arrivedAt = Long.MIN_VALUE;

        Task(ServerLevel level, Batch batch, Vec3 dest, long deadline) {
            this.level = level;
            this.batch = batch;
            this.dest = dest;
            this.deadline = deadline;
        }
    }

    /**
     * Keyed by the PMC's integer id, so a PMC holds at most one task; the tasks reach `BATCHES`
     * entries through `Task.batch`.
     */
    private static final Map<Integer, Task> TASKS = new HashMap<>();
    private static final List<Batch> BATCHES = new ArrayList<>();

    private SignalTasks() {}

    /** 以 PMC → 目的地 的對應開一個批次。 */
    public static void begin(UUID owner, Map<PmcUnitEntity, Vec3> plan) {
        Batch batch = new Batch(owner);
        for (Map.Entry<PmcUnitEntity, Vec3> e : plan.entrySet()) {
            PmcUnitEntity pmc = e.getKey();
            // Entries outside a server level are skipped and never counted in `members`.
            if (!(pmc.m_9236_() instanceof ServerLevel level)) continue;
            clear(pmc); // 重複派發：舊任務先脫離（計數對帳）
            pmc.setOrder(OrderType.MOVE_TO_POSITION);
            pmc.setMoveToTarget(e.getValue());
            long deadline = level.m_46467_()
                    + SewvConfig.SIGNAL_MOVE_SECONDS.get() * 20L;
            TASKS.put(pmc.m_19879_(), new Task(level, batch, e.getValue(), deadline));
            batch.members++;
        }
        // A plan with no usable entries adds no batch, so it can never produce a report.
        if (batch.members > 0) BATCHES.add(batch);
    }

    /** 是否有進行中的訊號任務。 */
    public static boolean has(PmcUnitEntity pmc) {
        return TASKS.containsKey(pmc.m_19879_());
    }

    /** 取消該實體的任務並自批次脫離。 */
    public static void clear(Entity pmc) {
        Task t = TASKS.remove(pmc.m_19879_());
        // Only decrements the count; `closeBatches` later removes the emptied batch and may report
        // the results of the other members.
        if (t != null) t.batch.members--;
    }

    /** 清空所有任務與批次。 */
    public static void clearAll() {
        // Drops batches without any report and leaves the PMCs' current orders as they are.
        TASKS.clear();
        BATCHES.clear();
    }

    /** 乘坐固定翼或直升機的 PMC。 */
    static boolean aircrew(PmcUnitEntity pmc) {
        // True only when the ridden entity is a `VehicleEntity` with a plane or helicopter hull.
        return pmc.m_20202_() instanceof VehicleEntity v
                && (HullFacts.isPlaneHull(v)
                        || HullFacts.isHelicopterHull(v));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Runs only on ticks divisible by 10: tick 30 sweeps, ticks 31 to 39 do nothing.
        if (server.m_129921_() % SWEEP_INTERVAL_TICKS != 0) return;
        if (!TASKS.isEmpty()) sweep();
        // Runs after `sweep`, so batches emptied in this same pass are reported at once.
        if (!BATCHES.isEmpty()) closeBatches(server);
    }

    private static void sweep() {
        Iterator<Map.Entry<Integer, Task>> it = TASKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Task> e = it.next();
            Task t = e.getValue();
            // PMC 消失 / 死亡 / 命令已變更 → 脫離，不算進結案
            if (!(t.level.m_6815_(e.getKey()) instanceof PmcUnitEntity pmc)
                    || !pmc.m_6084_()
                    || pmc.getOrder() != OrderType.MOVE_TO_POSITION) {
                t.batch.members--;
                it.remove();
                continue;
            }
            boolean contacted = false;
            LivingEntity target = pmc.m_5448_();
            // Contact is checked before `done`, so a live combatant target ends the task as
            // contacted even before arrival or the deadline.
            if (target != null && target.m_6084_()
                    && VehicleTargetScanGoal.isCombatant(target)) {
                contacted = true;
            } else if (!done(pmc, t)) {
                continue; // 尚在途中
            }

            // 結案 → 交戰與清空都改為 FREE_FIRE
            if (contacted) t.batch.contacted++; else t.batch.clear++;
            pmc.setOrder(OrderType.FREE_FIRE);
            if (pmc.m_20202_() == null) pmc.m_21573_().m_26573_(); // 未乘載具的單位停止導航
            t.batch.members--;
            it.remove();
        }
    }

    /** 車 → arrivalDistance、步兵 → 3m；抵達後滿 EVALUATE_TICKS 或逾時即結束。 */
    private static boolean done(PmcUnitEntity pmc, Task t) {
        long now = t.level.m_46467_();
        // The deadline comes first, so a timed-out task counts as clear even if it never arrived.
        if (now >= t.deadline) return true;
        Entity root = pmc.m_20201_();
        double arrive = root instanceof VehicleEntity v
                ? VehicleTargeting.arrivalDistance(pmc, v)
                : FOOT_ARRIVE;
        double dx = root.m_20185_() - t.dest.f_82479_;
        double dz = root.m_20189_() - t.dest.f_82481_;
        // Only x and z count: a non-vehicle root offset by (2, 2) gives 8, within 9, so it has
        // arrived whatever its height.
        if (dx * dx + dz * dz > arrive * arrive) return false;
        if (t.arrivedAt == Long.MIN_VALUE) t.arrivedAt = now;
        // Since sweeps come every 10 ticks, an arrival at time 1000 ends on the first sweep at
        // 1100 or later.
        return now - t.arrivedAt >= EVALUATE_TICKS;
    }

    private static void closeBatches(MinecraftServer server) {
        Iterator<Batch> it = BATCHES.iterator();
        while (it.hasNext()) {
            Batch b = it.next();
            if (b.members > 0) continue;
            it.remove();
            if (b.contacted + b.clear == 0) continue; // 全數中途脫離，不通知
            ServerPlayer p = server.m_6846_().m_11259_(b.owner);
            // An offline owner gets no report, and the batch has already been removed.
            if (p == null) continue;
            OrderReport.ok(p,
                    Component.m_237110_(
                                    "message.tacz_sewv.signal.complete", b.contacted, b.clear)
                            .m_130940_(ChatFormatting.GREEN));
        }
    }
}
