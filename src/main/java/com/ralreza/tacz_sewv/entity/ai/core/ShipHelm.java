package com.ralreza.tacz_sewv.entity.ai.core;

import com.ralreza.tacz_sewv.debug.SewvDiag;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.joml.Vector3f;

/**
 * Boat helm: steers one vessel through its {@link HullInput}. A boat only turns while it makes
 * way, so the helm keeps the engines ahead while it puts the rudder over, eases off for a goal
 * astern (a tight turn), and coasts onto its goal. A hull that makes no way for
 * {@link #STUCK_WINDOW} ticks of throttle (aground, against a bank) goes astern with the rudder
 * over for {@link #RECOVERY_TICKS} ticks.
 */
public final class ShipHelm {

    /** Goals bearing within this (degrees) are steered at straight. */
    static final double DEADBAND_DEG = 6.0;
    /** Goals bearing beyond this (degrees) are turned toward at reduced way (throttle every other tick). */
    static final double HARD_TURN_DEG = 100.0;
    /** Within this (blocks, or the hull's width when larger) of the goal the engines stop while the hull still makes way. */
    static final double COAST_DISTANCE = 4.0;
    /** Way (blocks/tick) above which the hull coasts the last blocks. */
    static final double COAST_SPEED = 0.08;
    /** Extra blocks opening distance aims past the ring. */
    static final double OPEN_MARGIN = 6.0;
    static final int STUCK_WINDOW = 60;
    static final double STUCK_PROGRESS = 1.5;
    static final int RECOVERY_TICKS = 40;

    private final AbstractUnit unit;

    @Nullable private Entity hull;
    @Nullable private HullInput input;
    @Nullable private HullProfile profile;

    private boolean throttled;
    private int tick;
    private double watchX;
    private double watchZ;
    private int watchTicks;
    private int recoveryTicks;
    private boolean recoveryLeft;

    public ShipHelm(AbstractUnit unit) {
        this.unit = unit;
    }

    /** Takes the helm of {@code hull}; all per-hull state starts fresh. */
    public void attach(Entity hull, HullInput input, HullProfile profile) {
        this.hull = hull;
        this.input = input;
        this.profile = profile;
        this.throttled = false;
        this.recoveryTicks = 0;
        resetWatch();
    }

    /** Once per tick, before any command: the recovery timer and the progress watch. */
    public void tickTimers() {
        if (hull == null) return;
        tick++;
        if (recoveryTicks > 0) {
            recoveryTicks--;
            if (recoveryTicks == 0) resetWatch();
        } else if (throttled) {
            watchTicks++;
            if (watchTicks >= STUCK_WINDOW) {
                double dx = hull.m_20185_() - watchX;
                double dz = hull.m_20189_() - watchZ;
                if (dx * dx + dz * dz < STUCK_PROGRESS * STUCK_PROGRESS) startRecovery();
                resetWatch();
            }
        } else {
            resetWatch();
        }
        throttled = false;
    }

    /** Runs to the centre of {@code dest}. */
    public void navigateTo(BlockPos dest) {
        if (hull == null) return;
        double gx = dest.m_123341_() + 0.5;
        double gz = dest.m_123343_() + 0.5;
        double dx = gx - hull.m_20185_();
        double dz = gz - hull.m_20189_();
        steer(gx, gz, Math.sqrt(dx * dx + dz * dz));
    }

    /** Runs away from {@code from} until {@code ring} blocks lie between them. */
    public void openDistance(BlockPos from, double ring) {
        if (hull == null || input == null) return;
        double fx = from.m_123341_() + 0.5;
        double fz = from.m_123343_() + 0.5;
        double ax = hull.m_20185_() - fx;
        double az = hull.m_20189_() - fz;
        double len = Math.sqrt(ax * ax + az * az);
        if (len >= ring) {
            stopEngines();
            return;
        }
        if (len < 1.0e-3) {
            // Right on top of it: keep going the way the bow points.
            Vector3f f = input.forwardDirection();
            ax = f.x;
            az = f.z;
            len = Math.sqrt(ax * ax + az * az);
            if (len < 1.0e-6) {
                ax = 1.0;
                az = 0.0;
                len = 1.0;
            }
        }
        double reach = ring + OPEN_MARGIN;
        steer(fx + ax / len * reach, fz + az / len * reach, reach - len);
    }

    /** Stops the engines and centres the rudder. */
    public void stopEngines() {
        if (input != null) input.release();
    }

    /** Ends any recovery manoeuvre and restarts the progress watch. */
    public void clearRecovery() {
        recoveryTicks = 0;
        resetWatch();
    }

    /** Leaves the helm: drops the hull and all per-hull state. */
    public void clear() {
        hull = null;
        input = null;
        profile = null;
        throttled = false;
        recoveryTicks = 0;
        watchTicks = 0;
    }

    private void steer(double gx, double gz, double dist) {
        if (hull == null || input == null) return;
        if (recoveryTicks > 0) {
            // Astern, rudder over: the stern swings toward the key side, the bow away.
            input.setInputs(false, true, recoveryLeft, !recoveryLeft);
            return;
        }
        double err = VehicleDriver.bearingDeg(input.forwardDirection(), gx - hull.m_20185_(), gz - hull.m_20189_());
        if (Double.isNaN(err)) {
            stopEngines();
            return;
        }
        boolean right = err > DEADBAND_DEG;
        boolean left = err < -DEADBAND_DEG;
        double way = hull.m_20184_().m_165924_();
        boolean ahead = true;
        // A goal astern is turned toward at half way, so the turn stays tight.
        if (Math.abs(err) > HARD_TURN_DEG && way > COAST_SPEED) ahead = (tick & 1) == 0;
        // A longer hull carries its way farther, so it stops its engines earlier.
        double coast = Math.max(COAST_DISTANCE, profile == null ? 0.0 : profile.width());
        if (dist < coast && way > COAST_SPEED) ahead = false;
        input.setInputs(ahead, false, left, right);
        throttled = ahead;
    }

    private void startRecovery() {
        recoveryTicks = RECOVERY_TICKS;
        recoveryLeft = !recoveryLeft;
        if (SewvDiag.groundPathingVerbose() && hull != null) {
            SewvDiag.pathing("helm recover unit={} hull={} left={}",
                    unit.m_19879_(), hull.m_19879_(), recoveryLeft);
        }
    }

    private void resetWatch() {
        watchTicks = 0;
        if (hull != null) {
            watchX = hull.m_20185_();
            watchZ = hull.m_20189_();
        }
    }
}
