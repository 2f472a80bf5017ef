package com.ralreza.tacz_sewv.entity.ai.formation;

import net.minecraft.world.phys.Vec3;

/**
 * Pure slot geometry: where in a formation the k-th vehicle stands,
 * expressed as a (back, lateral) offset in a {@link FormationFrame}. No
 * world access beyond the frame handed in, no entities, no randomness.
 */
public final class FormationGeometry {

    /** Lateral step of each wedge rank, in spacing multiples. */
    static final double LATERAL_RATIO = 1.25;

    private FormationGeometry() {}

    /**
     * Distance behind the anchor along the forward axis.
     */
    public static double back(FormationSpec spec, int k, int count) {
        double s = spec.spacing(), len = spec.length();
        return switch (spec.shape()) {
            // the ring's depth comes from the circle of radius spacing * width
            case RING -> count <= 1 ? 0.0
                    : -(Math.cos(ringAngle(k, count)) * s * spec.width());
            case COLUMN, ECHELON_RIGHT, ECHELON_LEFT -> s * (1 + k) * len;
            // Integer division gives the row. With rowSize 3, slots 0 to 2 sit at s*len and slots
            // 3 to 5 at 2*s*len.
            case LINE -> s * (1 + k / Math.max(1, spec.rowSize())) * len;
            // wedge: the head leads, then two slots per rank behind it
            default -> k == 0 ? s * len : s * (1 + wedgeRank(k)) * len;
        };
    }

    /**
     * Lateral offset from the centreline; positive is to the frame's
     * right. In the wedge odd slots go left and even slots go right,
     * each rank LATERAL_RATIO * spacing * width further out. A column
     * rides the centreline.
     */
    public static double lateral(FormationSpec spec, int k, int count) {
        double s = spec.spacing(), w = spec.width();
        return switch (spec.shape()) {
            // angle k sits on the circle of radius spacing * width
            case RING -> count <= 1 ? 0.0
                    : Math.sin(ringAngle(k, count)) * s * w;
            case COLUMN -> 0.0;
            case ECHELON_RIGHT -> s * k * w;
            case ECHELON_LEFT -> -s * k * w;
            case LINE -> {
                // rows of rowSize, centred on the axis
                int cols = Math.max(1, spec.rowSize());
                // With 3 columns the offsets are -1, 0 and 1 times s*w. With 2 columns they are
                // -0.5 and 0.5.
                yield (k % cols - (cols - 1) / 2.0) * s * w;
            }
            default -> k == 0 ? 0.0
                    : (k % 2 != 0 ? -1 : 1) * s * LATERAL_RATIO * wedgeRank(k) * w;
        };
    }

    private static double ringAngle(int k, int count) {
        return k * (Math.PI * 2.0 / count);
    }

    /** WEDGE rank of slot k>0: k=1,2 → rank 1; k=3,4 → rank 2; ... */
    private static int wedgeRank(int k) {
        return (k - 1) / 2 + 1;
    }

    /**
     * World position of slot k; CENTRED placement subtracts the mean
     * offset of all slots.
     */
    public static Vec3 slot(FormationFrame frame, FormationSpec spec, int k, int count) {
        double back = back(spec, k, count);
        double lateral = lateral(spec, k, count);
        if (spec.placement() == FormationSpec.Placement.CENTRED) {
            double[] mean = meanOffset(spec, count);
            back -= mean[0];
            lateral -= mean[1];
        }
        return place(frame, back, lateral);
    }

    /** Every slot in population order, sharing one centring offset. */
    public static Vec3[] slots(FormationFrame frame, FormationSpec spec, int count) {
        // A negative count yields an empty array.
        Vec3[] out = new Vec3[Math.max(0, count)];
        double mb = 0.0, ml = 0.0;
        if (spec.placement() == FormationSpec.Placement.CENTRED) {
            double[] mean = meanOffset(spec, count);
            mb = mean[0];
            ml = mean[1];
        }
        // Uses out.length as the count, so a negative count matches what meanOffset sees.
        for (int k = 0; k < out.length; k++)
            out[k] = place(frame, back(spec, k, out.length) - mb,
                    lateral(spec, k, out.length) - ml);
        return out;
    }

    /** Mean {back, lateral} over the populated slots - the centring offset. */
    private static double[] meanOffset(FormationSpec spec, int count) {
        // With no slots there is nothing to centre. This also avoids dividing by zero.
        if (count <= 0) return new double[] {0.0, 0.0};
        double b = 0.0, l = 0.0;
        for (int k = 0; k < count; k++) {
            b += back(spec, k, count);
            l += lateral(spec, k, count);
        }
        return new double[] {b / count, l / count};
    }

    /**
     * Turn (back, lateral) into a world position. Positive back moves
     * against the forward direction; positive lateral moves to the right.
     * The height is the frame's.
     */
    private static Vec3 place(FormationFrame frame, double back, double lateral) {
        // Back is negated: a positive back moves against the forward vector.
        double x = frame.x() + frame.fx() * -back;
        double z = frame.z() + frame.fz() * -back;

        x += frame.rightX() * lateral;
        z += frame.rightZ() * lateral;
        return new Vec3(x, frame.y(), z);
    }
}
