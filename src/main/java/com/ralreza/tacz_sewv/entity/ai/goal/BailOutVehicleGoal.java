package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IVehicleBoarder;
import com.ralreza.tacz_sewv.entity.ai.support.BailOutSupport;
import com.ralreza.tacz_sewv.entity.ai.support.VehicleEject;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Bails a unit out of a wrecked or failing SBW hull (health at {@link #BAIL_HEALTH_FRACTION} or under):
 * ejected where the seat allows it, else dismounted with a parachute when high up; its board
 * order is dropped. It then scrambles clear of the hull, as do riders stepped out by
 * {@link #requestDismountScramble}.
 */
public class BailOutVehicleGoal extends Goal {
    /** Clearance (blocks) a bailed-out crewman runs from its hull. */
    private static final double BAIL_CLEARANCE = 10.0;
    /** A scramble gives up after this many ticks. */
    private static final int SCRAMBLE_TICKS = 100;
    private static final double SCRAMBLE_SPEED = 1.3;

    /** Pending scrambles: where the hull stood and how far to get from it. */
    private record Scramble(Vec3 from, double clearance) {}
    private static final Map<AbstractUnit, Scramble> PENDING = Collections.synchronizedMap(new WeakHashMap<>());

    private final AbstractUnit unit;
    private Scramble scramble;
    private int ticks;

    public BailOutVehicleGoal(AbstractUnit unit) {
        this.unit = unit;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /** Sends a rider that just stepped out of a hull at {@code hullPos} at least {@code clearance} blocks away. */
    public static void requestDismountScramble(AbstractUnit unit, Vec3 hullPos, double clearance) {
        PENDING.put(unit, new Scramble(hullPos, clearance));
    }

    /**
     * Gets the unit out of hull {@code v}: ejected where the seat allows it, else dismounted with a
     * parachute when high up; drops its board order and has it scramble clear.
     */
    public static void bail(AbstractUnit unit, VehicleEntity v) {
        Vec3 at = v.m_20182_();
        if (!VehicleEject.eject(unit, v)) BailOutSupport.issueParachute(unit);
        if (unit.m_20202_() == v) unit.m_8127_();
        if (unit instanceof IVehicleBoarder b) {
            b.tacz_sewv$setBoarding(false);
            b.tacz_sewv$setMountTargetId(-1);
        }
        PENDING.put(unit, new Scramble(at, BAIL_CLEARANCE));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        if (unit.m_20202_() instanceof VehicleEntity v) {
            // The crew leaves at or under its doctrine's bail health (0.15 for a neutral doctrine).
            return v.isWreck()
                    || DriveVehicleGoal.writtenOff(v, (float) DoctrineKnobs.bailHealth(Doctrine.forCrew(unit)));
        }
        return unit.m_20202_() == null && PENDING.containsKey(unit);
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        if (unit.m_20202_() instanceof VehicleEntity v) bail(unit, v);
        scramble = PENDING.remove(unit);
        if (scramble == null) return;
        BlockPos to = BailOutSupport.escapeFrom(unit, scramble.from, scramble.clearance);
        if (to == null) scramble = null;
        else unit.m_21573_().m_26519_(to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5, SCRAMBLE_SPEED);
    }

    @Override
    public boolean m_8045_() {
        return scramble != null && unit.m_20202_() == null && ++ticks < SCRAMBLE_TICKS
                && unit.m_20182_().m_82557_(scramble.from) < scramble.clearance * scramble.clearance
                && !unit.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        scramble = null;
    }
}
