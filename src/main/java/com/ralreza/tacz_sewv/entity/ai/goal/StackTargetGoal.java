/*
 * Keeps a unit on the highest-ranked hostile within its scan radius, re-ranking at most once per
 * recheckTicks() interval. m_8036_ gathers candidates from the CombatantIndex snapshot, asks pick
 * for a replacement and parks it in pending. m_8056_ hands pending to m_6710_ and records it as
 * chosen only if the unit's target then equals it. While chosen stays the target, m_8045_ keeps
 * the goal alive until it dies, leaves the widened radius or goes unseen too long, and m_8037_ may
 * swap in a better pick. m_8036_ and m_8037_ share the nextCheck throttle.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.EasyModePlayerEvents;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.sensor.CombatantIndex;
import com.ralreza.tacz_sewv.entity.ai.sensor.UnitAcquisition;
import com.ralreza.tacz_sewv.entity.ai.support.MortarSupport;
import com.ralreza.tacz_sewv.entity.ai.support.TowSupport;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleCrew;
import com.ralreza.tacz_sewv.entity.ai.targeting.AssignedTargets;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetRanker;
import com.ralreza.tacz_sewv.entity.ai.targeting.TargetStack;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Periodically ranks nearby hostiles and targets the best one. */
public class StackTargetGoal extends Goal {
    /**
     * With a scan radius of 32 a chosen target is kept out to a distance of 48, so one just past
     * the scan edge is not dropped and then re-picked.
     */
    private static final double DROP_MULT = 1.5;
    /**
     * Maximum time the chosen target may fail the unit's sensing check before m_8045_ ends the
     * goal; lastSeen is refreshed whenever the check passes.
     */
    private static final long UNSEEN_TICKS = 60;

    private final AbstractUnit unit;
    /**
     * Set by m_8036_, consumed and cleared by m_8056_.
     */
    @Nullable private LivingEntity pending;
    /**
     * Target this goal set and still owns; m_8041_ clears the unit's target only while it equals
     * this, so a target set by other code is left alone.
     */
    @Nullable private LivingEntity chosen;
    /**
     * Starting at Long.MIN_VALUE makes the first check run at once.
     */
    private long nextCheck = Long.MIN_VALUE;
    private long lastSeen;

    public StackTargetGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    /**
     * Shared by the start and continue checks, so any false here both blocks acquisition and ends
     * an ongoing pursuit.
     */
    private boolean applies() {
        if (unit.m_9236_().m_5776_()) return false;
        if (VehicleCrew.suppressOnFootAi(unit)) return false;
        // Tow crews and units holding a mortar claim don't auto-acquire targets here.
        if (TowSupport.isCrewing(unit) || MortarSupport.hasMortarClaim(unit)) return false;
        return VehicleTargeting.ordersAllowAutoTargets(unit);
    }

    @Override
    public boolean m_8036_() {
        if (!applies() || AssignedTargets.held(unit) || AssignedTargets.hurtByOther(unit)) return false;
        long now = unit.m_9236_().m_46467_();
        if (now < nextCheck) return false;
        // The throttle advances before picking, so a failed pick also waits a full interval; at
        // time 100 with 20-tick rechecks the next ranking is at 120.
        nextCheck = now + recheckTicks();
        LivingEntity current = unit.m_5448_();
        // A dead target is passed as null so it cannot act as incumbent; pick returns null when
        // the incumbent should be kept, so a live best-ranked target leaves this goal idle.
        pending = pick(current != null && current.m_6084_() ? current : null);
        // A fresh target is taken only once the unit has acquired it.
        if (pending != null && UnitAcquisition.denies(unit, pending, now)) pending = null;
        return pending != null;
    }

    @Override
    public void m_8056_() {
        unit.m_6710_(pending);
        // setTarget may not take; track the pick only if it did.
        chosen = unit.m_5448_() == pending ? pending : null;
        pending = null;
        // Starting the unseen clock here gives a new target the full 60 ticks before sensing must
        // confirm it.
        lastSeen = unit.m_9236_().m_46467_();
    }

    @Override
    public boolean m_8045_() {
        if (chosen == null || !applies()) return false;
        LivingEntity target = unit.m_5448_();
        // If other code retargeted the unit the goal ends without touching the new target, because
        // m_8041_ clears only a target equal to chosen.
        if (target != chosen || !target.m_6084_()) return false;
        // Being hurt by another entity overrides the stacked pick.
        if (AssignedTargets.hurtByOther(unit)) return false;
        if (!VehicleTargeting.isValidHostileTarget(unit, target)) return false;
        // Drop targets beyond the widened scan radius or unseen for too long.
        double drop = scanRadius() * DROP_MULT;
        if (unit.m_20280_(target) > drop * drop) return false;
        long now = unit.m_9236_().m_46467_();
        // A target last seen at 200 still holds at 260 and is dropped at 261.
        if (unit.m_21574_().m_148306_(target)) lastSeen = now;
        return now - lastSeen <= UNSEEN_TICKS;
    }

    @Override
    public void m_8037_() {
        long now = unit.m_9236_().m_46467_();
        // Held targets block re-ranking here, but unlike hurtByOther they do not end a running
        // pursuit.
        if (now < nextCheck || AssignedTargets.held(unit)) return;
        nextCheck = now + recheckTicks();
        // Passing chosen lets pick answer null for keep it; a different pick replaces chosen only
        // if m_6710_ takes effect, otherwise chosen and lastSeen stay unchanged.
        LivingEntity better = pick(chosen);
        if (better != null && better != chosen) {
            unit.m_6710_(better);
            if (unit.m_5448_() == better) {
                chosen = better;
                lastSeen = now;
            }
        }
    }

    @Override
    public void m_8041_() {
        if (chosen != null && unit.m_5448_() == chosen) unit.m_6710_(null);
        chosen = null;
        pending = null;
    }

    @Nullable
    private LivingEntity pick(@Nullable LivingEntity current) {
        List<LivingEntity> candidates = candidates();
        // The incumbent is added even if outside the radius or filtered out, so it can still be
        // ranked against the others.
        if (current != null && !candidates.contains(current)) candidates.add(current);
        if (candidates.isEmpty()) return null;

        List<TargetRanker.Candidate<LivingEntity>> ranked =
                TargetStack.rank(unit, candidates, unit::m_20270_);
        TargetRanker.Candidate<LivingEntity> cur = null;
        // Locates the incumbent's entry; cur stays null when there is no current target, so any
        // reachable candidate wins.
        for (TargetRanker.Candidate<LivingEntity> c : ranked) if (c.ref == current) cur = c;
        boolean needLos = EasyMode.vehicleTargetRequireLos();
        // The loop treats the ranked list as best-first and stops at the first candidate that is
        // the incumbent, is refused by shouldSwitch, or can be seen.
        for (TargetRanker.Candidate<LivingEntity> c : ranked) {
            // Already on the best reachable choice (or nothing better): hold, never churn.
            if (c.ref == current) return null;
            if (cur != null && !TargetRanker.shouldSwitch(c, cur)) return null;
            // With easy-mode line of sight required, unseen candidates are skipped, so a visible
            // lower-ranked one may be chosen instead.
            if (needLos && !unit.m_21574_().m_148306_(c.ref)) continue;
            return c.ref;
        }
        return null;   // none reachable: keep the current target rather than break off for a hidden one
    }

    private List<LivingEntity> candidates() {
        List<LivingEntity> out = new ArrayList<>();
        CombatantIndex.Snapshot snap = CombatantIndex.snapshot(unit.m_9236_());
        // With no snapshot the list is empty and pick returns null unless there is a live
        // incumbent.
        if (snap == null) return out;
        double radius = scanRadius();
        double radiusSq = radius * radius;
        // Query centred on the unit with a vertical band of plus or minus radius; add then applies
        // the exact squared-distance check.
        for (CombatantIndex.Entry e : snap.query(unit.m_20185_(), unit.m_20189_(), radius,
                unit.m_20186_() - radius, unit.m_20186_() + radius)) {
            add(out, e.living, radiusSq);
        }
        // Hull entries are checked separately against the X/Z box.
        for (CombatantIndex.Entry e : snap.hulls()) {
            // The negated comparisons keep hulls whose X and Z offsets are both within radius; add
            // still rejects any whose full distance exceeds it.
            if (!(Math.abs(e.x - unit.m_20185_()) > radius) && !(Math.abs(e.z - unit.m_20189_()) > radius)) {
                add(out, e.living, radiusSq);
            }
        }
        // Players refused by easy mode are excluded; the rest are ordered to prefer non-players.
        out.removeIf(entity -> entity instanceof Player p && EasyModePlayerEvents.refusesPlayer(unit, p));
        EasyModePlayerEvents.preferNonPlayers(unit, out);
        return out;
    }

    private void add(List<LivingEntity> out, @Nullable LivingEntity e, double radiusSq) {
        // The contains guard stops an entity found by both loops from being listed twice.
        if (e == null || !e.m_6084_() || out.contains(e)) return;
        if (unit.m_20280_(e) > radiusSq) return;
        if (!VehicleTargeting.isValidHostileTarget(unit, e)) return;
        out.add(e);
    }

    private double scanRadius() {
        // Radius comes from the unit's f_22277_ attribute, adjusted by EasyMode.scanRadius.
        return EasyMode.scanRadius(unit, unit.m_21133_(Attributes.f_22277_));
    }

    private static int recheckTicks() {
        // Any throwable from reading the config falls back to 20 ticks.
        try { return SewvConfig.STACK_RECHECK_TICKS.get(); }
        catch (Throwable unbaked) { return 20; }
    }
}
