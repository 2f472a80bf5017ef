package com.ralreza.tacz_sewv.entity.ai.support;

/**
 * Minecraft-free geometry of the cover-and-hold order: the bearing from the issuer to the
 * anchor, the threat point the cover search scans against, the spread of the units' search
 * origins, and the deadline that ends the hold.
 */
public final class CoverHoldGeometry {
    private CoverHoldGeometry() {}

    /** The threat is projected this far along the bearing past the anchor. */
    public static final double THREAT_RANGE = 32.0;

    /** Search origins are spread on a line this many blocks apart, centred on the anchor. */
    public static final double SPREAD = 3.0;

    /** Height of the threat point above the anchor. */
    public static final double THREAT_EYE = 1.6;

    /**
     * Horizontal unit direction from the issuer to the anchor, or the facing given by
     * {@code yawDegrees} when the issuer stands on the anchor.
     *
     * @param yawDegrees MC yaw used only when the two points coincide
     * @return {@code [dx, dz]}
     */
    public static double[] bearing(double issuerX, double issuerZ, double anchorX, double anchorZ,
                                   float yawDegrees) {
        double dx = anchorX - issuerX;
        double dz = anchorZ - issuerZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Below 0.001 blocks apart the division would amplify noise or divide by zero, so the
        // issuer's yaw gives the direction instead.
        if (len < 0.001) {
            double yaw = Math.toRadians(yawDegrees);
            // Yaw 0 gives (0, 1) along +Z and yaw 90 gives (-1, 0), the same convention the
            // dismount code uses for a hull's yaw.
            return new double[] { -Math.sin(yaw), Math.cos(yaw) };
        }
        return new double[] { dx / len, dz / len };
    }

    /**
     * The threat point: {@link #THREAT_RANGE} blocks along {@code bearing} from the anchor,
     * {@link #THREAT_EYE} above it.
     *
     * @return {@code [x, y, z]}
     */
    public static double[] threatPoint(double anchorX, double anchorY, double anchorZ, double[] bearing) {
        return new double[] {
            anchorX + bearing[0] * THREAT_RANGE,
            anchorY + THREAT_EYE,
            anchorZ + bearing[1] * THREAT_RANGE
        };
    }

    /**
     * Search origin of unit {@code index} of {@code count}: on a line across the bearing,
     * {@link #SPREAD} apart and centred on the anchor.
     *
     * @return {@code [x, z]}
     */
    public static double[] spreadOrigin(double anchorX, double anchorZ, double[] bearing,
                                        int index, int count) {
        // Offsets are centred on zero. With count 3 the indices 0, 1, 2 give -3, 0 and +3 blocks,
        // and with count 1 the only origin is the anchor.
        double offset = (index - (count - 1) * 0.5) * SPREAD;
        // (-bz, bx) is the bearing turned a quarter turn, so the line runs across the bearing.
        return new double[] { anchorX - bearing[1] * offset, anchorZ + bearing[0] * offset };
    }

    /** Absolute game-tick deadline of a fresh hold, or {@link Long#MAX_VALUE} when open-ended. */
    public static long deadline(long now, long holdTicks) {
        if (holdTicks <= 0L) {
            // Long.MAX_VALUE is chosen because a check of now >= deadline can never pass, so the
            // hold never expires.
            return Long.MAX_VALUE;
        }
        return now + holdTicks;
    }
}
