package com.ralreza.tacz_sewv.entity.ai.support;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.ai.orders.OrderType;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * A pilot's standing flight order from the air quick orders, kept in its persistent data and
 * flown by the pilot's drive goal. It rides on a plain SEM order: take-off and emergency landing
 * on HOLD_POSITION, landing and paratroop on MOVE_TO_POSITION to their point. A newer order
 * (another order type, or a move elsewhere) ends it, as does a stand-down for a new quick order.
 */
public final class FlightOrders {
    private FlightOrders() {}

    public static final String TAG = "sewv:flight_order";
    private static final String MODE = "Mode";
    private static final String X = "X", Z = "Z", AGL = "Agl";
    /** A move order farther than this (blocks) from the landing point is a new order. */
    private static final double SAME_POINT = 1.0;

    public enum Mode {
        /** Climb to {@code agl} blocks over the ground at (x, z) and hover there. */
        TAKEOFF,
        /** Fly to the move point and set down there. */
        LAND,
        /** Set down where it is, now. */
        EMERGENCY_LAND,
        /** Fly to the move point and drop the riders there by parachute ({@link AirDropSequence}). */
        PARATROOP
    }

    public record Order(Mode mode, double x, double z, int agl) {}

    /** Stamps the order on a pilot that has just been given the SEM order it rides on. */
    public static void write(PmcUnitEntity pilot, Mode mode, double x, double z, int agl) {
        CompoundTag t = new CompoundTag();
        t.m_128359_(MODE, mode.name());
        t.m_128347_(X, x);
        t.m_128347_(Z, z);
        t.m_128405_(AGL, agl);
        pilot.getPersistentData().m_128365_(TAG, t);
    }

    /** The unit's standing flight order; null when it has none or a newer order replaced it (the
     *  tag is then dropped). */
    @Nullable
    public static Order of(AbstractUnit unit) {
        if (!(unit instanceof PmcUnitEntity pmc) || !pmc.getPersistentData().m_128441_(TAG)) return null;
        CompoundTag t = pmc.getPersistentData().m_128469_(TAG);
        Mode mode;
        try {
            mode = Mode.valueOf(t.m_128461_(MODE));
        } catch (IllegalArgumentException e) {
            clear(pmc);
            return null;
        }
        Order order = new Order(mode, t.m_128459_(X), t.m_128459_(Z), t.m_128451_(AGL));
        boolean live;
        if (mode == Mode.LAND || mode == Mode.PARATROOP) {
            Vec3 at = pmc.getMoveToTarget();
            live = pmc.getOrder() == OrderType.MOVE_TO_POSITION && at != null
                    && Math.abs(at.f_82479_ - order.x()) <= SAME_POINT
                    && Math.abs(at.f_82481_ - order.z()) <= SAME_POINT;
        } else {
            live = pmc.getOrder() == OrderType.HOLD_POSITION;
        }
        if (!live) {
            clear(pmc);
            return null;
        }
        return order;
    }

    public static void clear(PmcUnitEntity pmc) {
        pmc.getPersistentData().m_128473_(TAG);
    }
}
