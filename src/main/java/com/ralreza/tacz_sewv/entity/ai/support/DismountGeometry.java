package com.ralreza.tacz_sewv.entity.ai.support;

/**
 * Minecraft-free geometry of the grouped dismount, in the hull's plan-view frame: forward
 * {@code (fx, fz)}, rear {@code (-fx, -fz)}, lateral +1 along {@code (-fz, fx)}.
 */
public final class DismountGeometry {
    private DismountGeometry() {}

    /** Clearance kept outside the footprint. */
    public static final double MARGIN = 0.75;

    /** Ticks between successive exits. */
    public static final int EXIT_INTERVAL_TICKS = 10;

    /**
     * Extent of the hull around its centre.
     *
     * @param rear most rearward forward coordinate of the footprint (never above zero)
     * @param halfWidth largest absolute lateral coordinate of the footprint
     */
    public record Footprint(double rear, double halfWidth) {}

    /**
     * Footprint of hull-relative vertices in the hull's frame; a square of
     * {@code fallbackHalf} when there are none.
     *
     * @param xz hull-relative vertices, interleaved {@code x0,z0,x1,z1,...}
     * @param count number of vertex pairs
     * @param fallbackHalf half size used when no vertices are given
     */
    public static Footprint footprint(double[] xz, int count, double fx, double fz, double fallbackHalf) {
        if (count <= 0) {
            // The fallback is a square centred on the hull: rear = -fallbackHalf, and halfWidth =
            // fallbackHalf.
            return new Footprint(-fallbackHalf, fallbackHalf);
        }
        // left unit vector
        double lx = fz;
        // The sign of this axis does not matter, since only the absolute lateral projection is
        // kept.
        double lz = -fx;
        // Starting both at zero keeps rear at or below zero and half at or above zero, even when
        // every vertex lies ahead of the centre.
        double rear = 0.0;
        double half = 0.0;
        for (int i = 0; i < count; i++) {
            double wx = xz[2 * i];
            double wz = xz[2 * i + 1];
            rear = Math.min(rear, wx * fx + wz * fz);
            half = Math.max(half, Math.abs(wx * lx + wz * lz));
        }
        return new Footprint(rear, half);
    }

    /**
     * Offset from the hull centre to the rear corner on {@code side}, {@link #MARGIN} outside
     * the footprint both sideways and rearward.
     *
     * @return {@code [ox, oz]}
     */
    public static double[] cornerOffset(Footprint footprint, int side, double fx, double fz) {
        // For rear -2.5, halfWidth 1.5 and side +1, the corner sits 2.25 to the side and 3.25
        // rearward.
        return toWorld(side * (footprint.halfWidth() + MARGIN),
                footprint.rear() - MARGIN, fx, fz);
    }

    /**
     * Unit direction leaving the rear corner on {@code side}: diagonally rearward and to
     * that side.
     *
     * @return {@code [ux, uz]}
     */
    public static double[] outward(int side, double fx, double fz) {
        double[] rear = toWorld(side, -1.0, fx, fz);
        // The components (±1, -1) have length √2, so dividing by √2 makes a unit vector for side
        // ±1.
        double inv = 1.0 / Math.sqrt(2.0);
        return new double[] { rear[0] * inv, rear[1] * inv };
    }

    /**
     * The side facing away from the direction {@code (toX, toZ)}, or 0 when that direction
     * lies along the forward axis.
     *
     * @param toX toward the threat, plan view
     */
    public static int awaySide(double fx, double fz, double toX, double toZ) {
        // This is the projection of the direction toward the threat on the lateral axis (-fz, fx).
        // A threat on the +1 side returns -1.
        double dot = toX * -fz + toZ * fx;
        if (Math.abs(dot) < 1e-6) return 0;
        return dot > 0 ? -1 : 1;
    }

    /** Side picked from the entity id: even ids +1, odd ids −1. */
    public static int paritySide(int entityId) {
        return (entityId & 1) == 0 ? 1 : -1;
    }

    /** Exit steps for {@code n} riders: pairs leave together when {@code n} is even. */
    public static int steps(int n) {
        // For example, 4 riders take 2 steps, 5 riders take 5 steps, and 0 riders take 0 steps.
        return (n % 2 == 0) ? n / 2 : n;
    }

    /** Converts lateral and forward components into world XZ. */
    private static double[] toWorld(double lateral, double forward, double fx, double fz) {
        return new double[] { forward * fx + lateral * -fz, forward * fz + lateral * fx };
    }
}
