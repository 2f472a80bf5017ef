package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IPmcDowned;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.goal.Goal;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Squad order "cease fire" as a TIMED hold, after which the prior order
 * resumes automatically. The hold is stored in the unit's persistent data.
 *
 * <p>The expiry is polled by {@link WatchGoal}. On expiry the tag is removed
 * and the prior order is restored through {@link FormationSubjects#resumeFire}
 * ONLY if the unit is still holding CEASE_FIRE (a newer order issued mid-hold
 * wins and is left alone) and the unit is not downed.
 */
public final class TimedCeaseFire {

    private TimedCeaseFire() {}

    public static final String TAG = "sewv:timed_cease_fire";
    public static final int MIN_SECONDS = 10;
    public static final int MAX_SECONDS = 120;
    public static final int STEP_SECONDS = 10;
    private static final String DEADLINE = "Deadline"; // long: gameTime of expiry
    private static final String RESTORE = "Restore";   // String: order name to resume

    /** The concrete order a hold resumes to: HOLD_POSITION / FOLLOW_COMMANDER
     *  resume exactly, everything else returns to FREE_FIRE. */
    public static OrderType restoreFor(OrderType prev) {
        return switch (prev) {
            case HOLD_POSITION, FOLLOW_COMMANDER -> prev;
            default -> OrderType.FREE_FIRE;
        };
    }

    /** The order a live hold will resume to — the stored pre-hold order if a
     *  hold is active, otherwise the unit's current order. */
    public static OrderType priorOrder(PmcUnitEntity pmc) {
        CompoundTag data = pmc.getPersistentData();
        // The stored name goes through parse, and so through restoreFor, so the result is always a
        // clamped order.
        if (data.m_128441_(TAG)) return parse(data.m_128469_(TAG).m_128461_(RESTORE));
        return pmc.getOrder();
    }

    /** Stamp the timed hold: expiry = now + seconds, resuming to {@code prev}
     *  (clamped by {@link #restoreFor}). Overwrites any earlier hold. */
    public static void write(PmcUnitEntity pmc, OrderType prev, int seconds) {
        CompoundTag t = new CompoundTag();
        // Deadline is in game ticks at 20 per second, so 30 seconds gives now + 600. The cast to
        // long comes before the multiply so large second counts cannot overflow int.
        t.m_128356_(DEADLINE, pmc.m_9236_().m_46467_() + (long) seconds * 20L);
        t.m_128359_(RESTORE, restoreFor(prev).name());
        pmc.getPersistentData().m_128365_(TAG, t);
    }

    public static boolean has(PmcUnitEntity pmc) {
        return pmc.getPersistentData().m_128441_(TAG);
    }

    public static void clear(PmcUnitEntity pmc) {
        pmc.getPersistentData().m_128473_(TAG);
    }

    /** Shared expiry poll. Idempotent. */
    static void expireIfDue(PmcUnitEntity pmc) {
        CompoundTag data = pmc.getPersistentData();
        if (!data.m_128441_(TAG)) return;
        CompoundTag t = data.m_128469_(TAG);
        if (pmc.m_9236_().m_46467_() < t.m_128454_(DEADLINE)) return;
        // The tag is dropped before the checks below, so a superseded or downed hold is discarded,
        // not retried. That is what makes repeated polls harmless.
        data.m_128473_(TAG);
        if (pmc.getOrder() != OrderType.CEASE_FIRE) return; // newer order won mid-hold
        if (pmc instanceof IPmcDowned d && d.sewv$isDowned()) return; // never revive via resume
        FormationSubjects.resumeFire(pmc, parse(t.m_128461_(RESTORE)));
    }

    private static OrderType parse(String name) {
        try {
            return restoreFor(OrderType.valueOf(name));
        } catch (IllegalArgumentException e) {
            return OrderType.FREE_FIRE; // corrupted/unknown save value → safe default
        }
    }

    /**
     * The expiry poll. The check runs inside {@code m_8036_()} (canUse), which
     * always returns false, so the goal never actually starts.
     * Server-side only.
     */
    public static final class WatchGoal extends Goal {
        private final PmcUnitEntity unit;

        public WatchGoal(PmcUnitEntity unit) {
            this.unit = unit;
            // Claims nothing, ever — it must never compete for a control flag.
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            // The cheap has() check skips all work on units with no hold. Client copies never
            // expire holds or change orders.
            if (!unit.m_9236_().f_46443_ && has(unit)) expireIfDue(unit);
            // Always false, so the goal never runs and never holds a slot.
            return false;
        }
    }
}
