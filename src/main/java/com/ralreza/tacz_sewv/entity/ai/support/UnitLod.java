package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IEscort;
import com.ralreza.tacz_sewv.bridge.ILodUnit;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.config.SewvConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Distance-tier LOD for unit combat AI: distance to the nearest player -> {@link UnitLodPolicy}
 * tier. Tiered units only run their throttled work on stride ticks.
 *
 * The tier is assigned in {@link #assignTiers} and cached on {@link ILodUnit}; the hot path
 * ({@link #due}) reads cached fields and does no allocation / scanning. PMC, vehicle-crewed,
 * mortar-claimed, boarding and escorting units are exempt (full fidelity); a freshly
 * damaged/acquired unit wakes to full fidelity briefly ({@link #wake}). Disabled => {@link #due}
 * is always true.
 */
public final class UnitLod {
    private UnitLod() {}

    /** Assignment goes stale past this -> {@link #due} falls back to full fidelity. */
    private static final long STALE_TICKS = 100L;

    /** Ticks between assign passes of a level, well inside {@link #STALE_TICKS}. */
    private static final long ASSIGN_TICKS = 20L;

    // Config snapshot, refreshed in assignTiers (not per unit): a hot field read only.
    private static volatile boolean enabled;
    private static volatile int midStride = 4;
    private static volatile int farStride = 8;
    private static volatile int wakeTicks = 40;

    // Last pass's per-dimension tier counts, replaced (not accumulated) by each assign pass.
    private static final Map<ResourceKey<Level>, int[]> LAST_TIERS = new ConcurrentHashMap<>();

    // Counters read + reset by snapshotAndReset.
    private static long evaluated;
    private static long skipped; // == throttled unit selector calls saved
    private static long wakes;

    /**
     * Hot path: should this unit run its throttled work on this tick?
     */
    public static boolean due(AbstractUnit unit) {
        if (!enabled) {
            return true;
        }
        ILodUnit lod = (ILodUnit) unit;
        byte tier = lod.sewv$lodTier();
        if (tier == UnitLodPolicy.FULL) {
            return true;
        }
        long now = unit.m_9236_().m_46467_();
        // Example: stamped at tick 1000, the unit reads as stale from tick 1101 on. A unit that
        // drops out of the assign pass therefore returns to full fidelity instead of staying
        // throttled.
        if (now - lod.sewv$lodStamp() > STALE_TICKS || now < lod.sewv$lodWakeUntil()) {
            return true; // stale assignment or in wake window -> fail safe to full fidelity
        }
        // Example: tick 10, id 6, stride 4 gives (10+6) mod 4 = 0, so it runs. Its next run is at
        // tick 14.
        int stride = UnitLodPolicy.strideFor(tier, midStride, farStride);
        if (UnitLodPolicy.due(unit.m_20194_().m_129921_(), unit.m_19879_(), stride)) {
            evaluated++;
            return true;
        }
        skipped++;
        return false;
    }

    /**
     * Assign each unit a distance tier from the nearest non-spectator player and stamp it, so
     * {@link #due} reads cached, fresh values. Also records this level's tier counts.
     */
    public static void assignTiers(ServerLevel level, List<? extends LivingEntity> units, long now) {
        // The now passed here must be on the same clock as the level time read in due, or the
        // stale and wake checks compare unrelated values.
        refreshConfig();
        int full = 0, mid = 0, far = 0, exempt = 0; // rebuilt per pass -> snapshot shows current fleet
        if (!enabled) {
            // Feature switched off: don't keep reporting tiers for an inert feature.
            LAST_TIERS.clear();
            return;
        }
        double near = nearBlocks();
        double farB = farBlocks();
        List<ServerPlayer> players = level.m_6907_(); // fresh snapshot: players join/leave at runtime
        for (LivingEntity e : units) {
            if (!(e instanceof AbstractUnit unit)) {
                continue;
            }
            boolean isExempt = exempt(unit);
            // When the unit is exempt or no player is found, best stays at MAX_VALUE. tierFor
            // returns FULL on those flags before looking at the distance.
            double best = Double.MAX_VALUE;
            boolean hasPlayer = false;
            if (!isExempt) {
                for (ServerPlayer p : players) {
                    if (p.m_5833_()) {
                        continue; // spectators don't count
                    }
                    double dx = p.m_20185_() - unit.m_20185_();
                    double dz = p.m_20189_() - unit.m_20189_();
                    // This is squared planar distance; height is ignored, and no square root is
                    // taken. Example: dx=100, dz=100 gives 20000, which is past 128²=16384, so the
                    // unit is MID with the fallback bands.
                    double d = dx * dx + dz * dz;
                    if (d < best) {
                        best = d;
                    }
                    hasPlayer = true;
                }
            }
            byte tier = UnitLodPolicy.tierFor(best, near, farB, isExempt, hasPlayer);
            ((ILodUnit) unit).sewv$setLod(tier, now);
            if (isExempt) exempt++;
            else if (tier == UnitLodPolicy.FULL) full++;
            else if (tier == UnitLodPolicy.MID) mid++;
            else far++;
        }
        // A level whose pass stops running keeps reporting its last counts. Only a disabled pass
        // clears the map.
        LAST_TIERS.put(level.m_46472_(), new int[]{full, mid, far, exempt}); // replace-not-accumulate
    }

    /** The assign pass: every {@link #ASSIGN_TICKS} ticks over all of the level's units. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        if (now % ASSIGN_TICKS == 0L) {
            assignTiers(level, level.m_143280_(EntityTypeTest.m_156916_(AbstractUnit.class), u -> true), now);
        }
    }

    /** Never throttled: PMC units. */
    private static boolean exempt(AbstractUnit unit) {
        if (unit instanceof PmcUnitEntity) return true;
        // Riding a vehicle — the vehicle drives it.
        if (VehicleCrew.suppressOnFootAi(unit)) return true;
        // Mortar-claimed, boarding and escorting units keep full AI.
        if (MortarSupport.hasMortarClaim(unit)) return true;
        // A mount target id of -1 means no mount target.
        if (unit instanceof IVehicleBoarder b && (b.tacz_sewv$getMountTargetId() != -1 || b.tacz_sewv$isBoarding())) return true;
        return unit instanceof IEscort escort && escort.tacz_sewv$isEscorting();
    }

    /** Refresh a unit's wake window — it snaps to full fidelity so response isn't sluggish. */
    public static void wake(AbstractUnit unit) {
        // A wake length of zero or less turns waking off.
        if (!enabled || wakeTicks <= 0) {
            return;
        }
        ILodUnit lod = (ILodUnit) unit;
        // FULL units already pass due on every call, so a window would change nothing.
        if (lod.sewv$lodTier() == UnitLodPolicy.FULL) {
            return; // never slept
        }
        long until = unit.m_9236_().m_46467_() + wakeTicks;
        // The window only ever extends. Example: at time 500 with 40 ticks, due passes while now <
        // 540.
        if (until > lod.sewv$lodWakeUntil()) {
            lod.sewv$setLodWakeUntil(until);
            wakes++;
        }
    }

    /** Wake only when the target id is new. */
    public static void onTargetAcquired(AbstractUnit unit, LivingEntity target) {
        ILodUnit lod = (ILodUnit) unit;
        if (lod.sewv$lodWakeTargetId() == target.m_19879_()) {
            return; // same target re-acquired -> no wake
        }
        // The id is stored even when wake returns early, so re-acquiring the same target later
        // still won't wake the unit.
        lod.sewv$setLodWakeTargetId(target.m_19879_());
        wake(unit);
    }

    /**
     * Wake on damage taken (server side only); a no-op when already awake/disabled.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof AbstractUnit unit && !unit.m_9236_().m_5776_()) {
            wake(unit);
        }
    }

    /** Pull the live config into plain fields — only called from {@link #assignTiers}, never per unit. */
    private static void refreshConfig() {
        try {
            enabled = SewvConfig.UNIT_LOD_ENABLED.get();
            midStride = UnitLodPolicy.normaliseStride(SewvConfig.UNIT_LOD_MID_STRIDE.get());
            farStride = UnitLodPolicy.normaliseStride(SewvConfig.UNIT_LOD_FAR_STRIDE.get());
            wakeTicks = SewvConfig.UNIT_LOD_WAKE_TICKS.get();
        } catch (Throwable cfgUnbaked) {
            // Any failure disables the whole pass. The strides and wake length keep their previous
            // values.
            enabled = false; // config not loaded yet
        }
    }

    private static double nearBlocks() {
        try {
            return SewvConfig.UNIT_LOD_NEAR_BLOCKS.get();
        } catch (Throwable cfgUnbaked) {
            return 128.0; // config not loaded yet
        }
    }

    private static double farBlocks() {
        try {
            return SewvConfig.UNIT_LOD_FAR_BLOCKS.get();
        } catch (Throwable cfgUnbaked) {
            return 256.0;
        }
    }

    /**
     * Report the tier counts the last {@link #assignTiers} passes published plus the
     * throttled-call and wake counters, then reset the counters.
     */
    public static String snapshotAndReset() {
        // A zero total reports 0% and avoids dividing by zero. Example: 30 run and 90 skipped
        // gives 75%.
        long total = evaluated + skipped;
        // The index order matches the array stored at the end of assignTiers.
        int[] t = new int[4]; // full/mid/far/exempt summed across dimensions
        for (int[] c : LAST_TIERS.values()) {
            for (int i = 0; i < 4; i++) t[i] += c[i];
        }
        String s = String.format(
                "unit lod enabled=%s tiers full=%d mid=%d far=%d exempt=%d | throttled selector calls run=%d skipped=%d (%.0f%% skipped) | wakes=%d",
                enabled, t[0], t[1], t[2], t[3], evaluated, skipped,
                total == 0 ? 0.0 : 100.0 * skipped / total, wakes);
        // Only the counters reset. Tier counts remain until the next assign pass replaces them.
        evaluated = 0;
        skipped = 0;
        wakes = 0;
        return s;
    }
}
