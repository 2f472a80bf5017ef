// Stand-in for the tripod invasion mod's tripod shield (not served by any registry).
package com.xiaoxiang.tripod.entity;

import net.minecraft.world.phys.Vec3;

/** The ellipsoid force field around a tripod (horizontal radius {@link #RX}, vertical {@link #RY}). */
public class TripodShield {
    public static final double RX = 12.0;
    public static final double RY = 14.0;

    private final TripodEntity tripod;

    TripodShield(TripodEntity tripod) {
        this.tripod = tripod;
    }

    /** Up while the tripod has more than half its health. */
    public boolean active() {
        return tripod.m_6084_() && tripod.m_21223_() > tripod.m_21233_() / 2f;
    }

    public Vec3 center() {
        return tripod.m_20191_().m_82399_();
    }

    /** Is a point inside the field? */
    public boolean contains(Vec3 p) {
        Vec3 c = center();
        double dx = (p.f_82479_ - c.f_82479_) / RX;
        double dy = (p.f_82480_ - c.f_82480_) / RY;
        double dz = (p.f_82481_ - c.f_82481_) / RX;
        return dx * dx + dy * dy + dz * dz <= 1.0;
    }
}
