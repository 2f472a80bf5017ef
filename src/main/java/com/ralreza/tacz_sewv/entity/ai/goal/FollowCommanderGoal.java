/*
 * Drives a unit on foot after the player whose UUID it holds as owner, for as long as its order is
 * FOLLOW_COMMANDER. The start check looks that player up in the server's player list and caches it
 * in commander. The continue check only re-tests the cached entity, and stop clears it and halts
 * navigation. Each tick the unit looks at a live target or at the commander, then walks to its
 * formation slot or to the commander, waiting between two distance thresholds and throttling
 * repaths.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.bridge.IFormationMember;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleFormation;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Follows the commanding player while the unit's order is {@link OrderType#FOLLOW_COMMANDER}
 * and it is on foot.
 */
public class FollowCommanderGoal extends net.minecraft.world.entity.ai.goal.Goal {

    private static final double SPEED = 1.2D;
    /** Once further than this, the unit goes back after the commander. */
    private static final double START_FOLLOW_DISTANCE = 6.0D;
    /** Stops moving once back within this radius. */
    private static final double STOP_FOLLOW_DISTANCE = 2.5D;
    /**
     * Minimum ticks between path requests; the start resets the cooldown to 0, so the first tick
     * that needs movement paths at once.
     */
    private static final int REPATH_INTERVAL = 8;

    private final PmcUnitEntity unit;
    private LivingEntity commander;
    private int repathCooldown;

    public FollowCommanderGoal(PmcUnitEntity unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        if (unit.m_20159_()) return false;
        if (unit.getOrder() != OrderType.FOLLOW_COMMANDER) return false;
        java.util.UUID ownerId = unit.getOwnerUUID();
        // Without an owner UUID or a server there is no player list in which to find the
        // commander.
        if (ownerId == null || unit.m_20194_() == null) return false;
        ServerPlayer owner = unit.m_20194_().m_6846_().m_11259_(ownerId);
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != unit.m_9236_()) return false;
        this.commander = owner;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (unit.m_20159_()) return false;
        if (unit.getOrder() != OrderType.FOLLOW_COMMANDER) return false;
        // Unlike the start check, this never looks the owner up again; it only re-tests the cached
        // entity.
        return commander != null && commander.m_6084_() && commander.m_9236_() == unit.m_9236_();
    }

    @Override
    public void m_8056_() { repathCooldown = 0; }

    @Override
    public void m_8041_() {
        commander = null;
        unit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (commander == null) return;

        // Clear the movement lock every tick this goal runs.
        unit.releaseMovementLock();

        // Face the current target while following; otherwise look at the commander.
        net.minecraft.world.entity.LivingEntity foe = unit.m_5448_();
        if (foe != null && foe.m_6084_()) {
            unit.m_21563_().m_24960_(foe, 30F, 30F);
        } else {
            unit.m_21563_().m_24960_(commander, 30F, 30F);
        }

        // With a formation direction set, head for this unit's own slot instead of the commander.
        Vec3 slot = ((IFormationMember) unit).sewv$getFormationDirection() != null
                ? VehicleFormation.formationSlotCenter(unit, commander.m_20182_()) : null;
        // Squared distances are compared with squared thresholds: 2.5² = 6.25 to stop, 6² = 36 to
        // resume.
        double distSq = slot != null ? unit.m_20238_(slot) : unit.m_20280_(commander);
        if (distSq <= STOP_FOLLOW_DISTANCE * STOP_FOLLOW_DISTANCE) {
            unit.m_21573_().m_26573_();
            return;
        }
        // At 4 blocks (16 ≤ 36) with navigation finished, the unit stays put. While a path is
        // still active it keeps walking until it is within 2.5 blocks.
        if (distSq <= START_FOLLOW_DISTANCE * START_FOLLOW_DISTANCE && unit.m_21573_().m_26571_()) {
            return;
        }
        if (--repathCooldown <= 0) {
            repathCooldown = REPATH_INTERVAL;
            if (slot != null) {
                unit.m_21573_().m_26519_(slot.f_82479_, slot.f_82480_, slot.f_82481_, SPEED);
            } else {
                unit.m_21573_().m_5624_(commander, SPEED);
            }
        }
    }

    @Override
    public boolean m_183429_() {
        // Runs every tick, so the repath cooldown counts real ticks.
        return true;
    }
}
