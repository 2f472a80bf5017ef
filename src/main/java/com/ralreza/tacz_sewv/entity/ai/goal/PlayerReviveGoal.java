/*
 * Sends a PMC unit to a downed friendly player, holds a revive channel for a configured count of
 * calls, then revives them. A claim in ReviveClaims keeps each patient tied to one reviver.
 * m_8036_ resumes this unit's existing claim first; otherwise it claims the nearest free downed
 * friend. m_8056_ resets the counters and starts pathing. m_8037_ approaches, then counts down
 * while sending ring progress. m_8041_ releases the claim, clears the ring and drops the treating
 * flag.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.compat.PlayerReviveCompat;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.CrewRadio;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.entity.ai.support.MedicControl;
import com.ralreza.tacz_sewv.entity.ai.support.ReviveClaims;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

public class PlayerReviveGoal extends Goal {
    private final PmcUnitEntity unit;
    private Player patient;
    /**
     * Counts down only on m_8036_ calls that reach the check, so a rescan waits IDLE_RESCAN (40)
     * of those calls.
     */
    private int cooldown;
    private int approachTicks;
    private int channelTicksLeft;
    private int channelTicksTotal;
    private boolean revivingVoiced;

    public PlayerReviveGoal(PmcUnitEntity unit) {
        this.unit = unit;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        if (!SewvConfig.PMC_REVIVE_ENABLED.get()) return false;
        // 已认领的倒地玩家优先，不受冷却影响
        Player assigned = resolveAssignedPatient();
        if (assigned != null) { patient = assigned; return true; }
        // A unit with a live claim returns above, so the cooldown only throttles scans for new
        // patients.
        if (cooldown > 0) { cooldown--; return false; }
        // 不具备复苏资格的单位不新认领倒地玩家
        if (!ReviveClaims.isEligibleReviver(unit)) return false;
        patient = findDownedPlayer();
        if (patient == null) { cooldown = IDLE_RESCAN; return false; }
        // A failed claim means another unit got there first; the cooldown is set as on an empty
        // scan.
        if (!ReviveClaims.tryClaim(unit.m_9236_(), patient.m_19879_(), unit.m_19879_())) {
            patient = null;
            cooldown = IDLE_RESCAN;
            return false;
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        // approachTicks grows only while out of range, so the 200 cap bounds time spent walking,
        // not the channel itself.
        return patient != null && patient.m_6084_() && PlayerReviveCompat.isDowned(patient)
                && ReviveClaims.isEligibleReviver(unit)
                && ReviveClaims.isMine(patient.m_19879_(), unit.m_19879_())
                && approachTicks < MAX_APPROACH_TICKS;
    }

    @Override
    public void m_8056_() {
        approachTicks = 0;
        // The channel length is read from config on each start, so a changed value applies from
        // the next revive.
        channelTicksTotal = SewvConfig.PMC_REVIVE_CHANNEL_TICKS.get();
        channelTicksLeft = channelTicksTotal;
        revivingVoiced = false;
        unit.m_21573_().m_5624_(patient, 1.0D);
    }

    @Override
    public void m_8041_() {
        unit.m_21573_().m_26573_();
        if (patient != null) {
            ReviveClaims.release(patient.m_19879_(), unit.m_19879_());
        }
        if (patient instanceof ServerPlayer sp) {
            com.ralreza.tacz_sewv.network.PacketReviveProgress.sendTo(sp, 0f, false);
        }
        patient = null;
        approachTicks = 0;
        channelTicksLeft = 0;
        revivingVoiced = false;
        MedicControl.setTreating(unit, false);
    }

    @Override
    public void m_8037_() {
        if (patient == null) return;
        unit.m_21563_().m_24960_(patient, 30.0F, 30.0F);
        // The limit is squared distance, so 4.0 means within 2 blocks.
        if (unit.m_20280_(patient) > REVIVE_DISTANCE_SQ) {
            approachTicks++;
            MedicControl.setTreating(unit, false);
            // Re-issues the path only when m_26571_ reports true, rather than on every call.
            if (unit.m_21573_().m_26571_()) unit.m_21573_().m_5624_(patient, 1.0D);
            return;
        }
        unit.m_21573_().m_26573_();
        MedicControl.setTreating(unit, true);
        if (!revivingVoiced) { revivingVoiced = true; CrewRadio.speakUnit(unit, CrewRadio.Line.UNIT_HEAL); }
        sendRingProgress();
        // channelTicksLeft is not reset when the patient drifts out of range, so partial progress
        // carries over. With a total of 60, the first in-range call sends 0, and the revive fires
        // on the 60th in-range call.
        channelTicksLeft--;
        if (channelTicksLeft > 0) return;
        PlayerReviveCompat.revive(patient);
        patient.m_5661_(net.minecraft.network.chat.Component.m_237115_("message.tacz_sewv.revive.complete"), true);
        if (patient instanceof ServerPlayer sp) {
            com.ralreza.tacz_sewv.network.PacketReviveProgress.sendTo(sp, 1f, false);
        }
        // A null patient fails m_8045_, so the goal stops after the revive.
        patient = null;
    }

    /** 复苏读条期间给倒地玩家发送环形进度。 */
    private void sendRingProgress() {
        if (!(patient instanceof ServerPlayer sp)) return;
        // With 60 total and 15 left this gives 0.75; a non-positive total reports a full ring
        // instead of dividing by zero.
        float p = channelTicksTotal <= 0 ? 1f : 1f - (float) channelTicksLeft / (float) channelTicksTotal;
        com.ralreza.tacz_sewv.network.PacketReviveProgress.sendTo(sp, p, true);
    }

    private static final double REVIVE_DISTANCE_SQ = 4.0D;
    private static final int IDLE_RESCAN = 40;
    private static final int MAX_APPROACH_TICKS = 200;

    private Player findDownedPlayer() {
        double radius = SewvConfig.PMC_REVIVE_SEARCH_RADIUS.get();
        List<Player> candidates = unit.m_9236_().m_6443_(Player.class, unit.m_20191_().m_82400_(radius),
                p -> p.m_6084_() && PlayerReviveCompat.isDowned(p)
                        && VehicleTargeting.isFriendlyPlayer(unit, p)
                        && ReviveClaims.isFreeOrMine(unit.m_9236_(), p.m_19879_(), unit.m_19879_()));
        // Picks the closest candidate by squared distance, or null when none qualifies.
        return candidates.stream().min(java.util.Comparator.comparingDouble(unit::m_20280_)).orElse(null);
    }

    @Nullable
    private Player resolveAssignedPatient() {
        int patientId = ReviveClaims.patientOf(unit.m_19879_());
        // A negative id means this unit holds no claim.
        if (patientId < 0) return null;
        if (!ReviveClaims.isEligibleReviver(unit)) { // 失去复苏资格 → 释放认领
            ReviveClaims.release(patientId, unit.m_19879_());
            return null;
        }
        Entity entity = unit.m_9236_().m_6815_(patientId);
        if (entity instanceof Player player && player.m_6084_() && PlayerReviveCompat.isDowned(player)
                && VehicleTargeting.isFriendlyPlayer(unit, player)) return player;
        // The claimed entity is gone, revived or no longer friendly, so the stale claim is
        // dropped.
        ReviveClaims.release(patientId, unit.m_19879_());
        return null;
    }
}
