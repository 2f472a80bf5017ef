/*
 * Makes a unit retreat from a tripod weapon that TripodCompat reports as threatening within its
 * standoff range. m_8036_ finds the threat and a flee point, preferring BailOutSupport.escapeFrom
 * and falling back to a random point away from the threat. m_8056_ drops mortar and entrench plans
 * before starting the path, m_8045_ keeps the retreat running while the tripod lives and
 * navigation has not finished, and m_8041_ stops movement and forgets both fields.
 */
package com.ralreza.tacz_sewv.entity.ai.goal;

import com.ralreza.tacz_sewv.compat.TripodCompat;
import com.ralreza.tacz_sewv.entity.ai.support.BailOutSupport;
import com.ralreza.tacz_sewv.entity.ai.support.EntrenchSupport;
import com.ralreza.tacz_sewv.entity.ai.support.MortarSupport;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleCrew;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/** Moves the unit away from a threatening tripod weapon. */
public class TripodStandoffGoal extends Goal {
    private static final double SPEED = 1.2;
    private final AbstractUnit unit;
    /**
     * Set together in m_8036_, read in m_8056_, and both cleared in m_8041_.
     */
    @Nullable private Entity tripod;
    @Nullable private Vec3 dest;

    public TripodStandoffGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (VehicleCrew.suppressOnFootAi(unit)) return false;
        tripod = TripodCompat.threatening(unit, unit, TripodCompat.standoff());
        if (tripod == null) return false;
        dest = fleePoint(tripod.m_20182_());
        return dest != null;
    }

    @Override
    public void m_8056_() {
        // Release any mortar claim and entrenching plan before retreating.
        MortarSupport.releaseClaim(unit);
        EntrenchSupport.clear(unit);
        // If no path to dest, fall back to a random point away from the tripod.
        if (!unit.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, SPEED)) {
            // Uses the same 16 and 7 arguments as fleePoint's fallback, measured from the tripod's
            // current position.
            Vec3 alt = DefaultRandomPos.m_148407_(unit, 16, 7, tripod.m_20182_());
            if (alt != null) unit.m_21573_().m_26519_(alt.f_82479_, alt.f_82480_, alt.f_82481_, SPEED);
        }
    }

    @Override
    public boolean m_8045_() {
        // The threat is not re-checked here, so a started retreat runs to the end of its path even
        // after the unit leaves the standoff range.
        return tripod != null && tripod.m_6084_()
            && !unit.m_21573_().m_26571_()
            && !VehicleCrew.suppressOnFootAi(unit);
    }

    @Override
    public void m_8041_() {
        unit.m_21573_().m_26573_();
        tripod = null;
        dest = null;
    }

    @Nullable
    private Vec3 fleePoint(Vec3 threat) {
        // Asks for a spot 16 beyond the standoff distance; a standoff of 24 requests 40.
        BlockPos far = BailOutSupport.escapeFrom(unit, threat, TripodCompat.standoff() + 16);
        if (far != null) return Vec3.m_82539_(far);
        return DefaultRandomPos.m_148407_(unit, 16, 7, threat);
    }
}
