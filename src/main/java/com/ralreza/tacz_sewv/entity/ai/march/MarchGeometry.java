package com.ralreza.tacz_sewv.entity.ai.march;

import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationSpec;
import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;

import net.minecraft.world.phys.Vec3;

/**
 * The marching column's geometry, as pure functions of a {@link MarchRoute} and the route
 * parameter - every slot is a point on the path plus a small lateral offset, so the formation
 * follows the route around corners. Each slot is returned as {@code {x, z, fx, fz}}: position
 * plus the route's unit tangent there.
 */
public final class MarchGeometry {

    /** Metres of road between consecutive ranks of a footmarch file. */
    public static final double FILE_GAP = 3.0;
    /**
     * Rank 0 sits one gap (3 m) behind the route parameter. Rank 2 sits 9 m behind, whatever the
     * lateral spacing is.
     */
    private MarchGeometry() {}

    /** Single column: member {@code k} sits {@code k * spacing} metres back along the route. */
    public static double[] column(MarchRoute route, double s, int k, double spacing) {
        // Member 0 sits at s. With spacing 4, member 2 sits at s - 8, which is extrapolated back
        // along the start tangent if that is before the route start.
        return at(route, s - k * spacing, 0.0);
    }

    /** A trailing slot: {@code behind} metres back along the route and {@code lateral} to the side. */
    public static double[] trail(MarchRoute route, double s, double behind, double lateral) {
        return at(route, s - behind, lateral);
    }

    /** Alternating offset: even {@code k} to one side, odd {@code k} to the other. */
    public static double alternate(int k, double offset) {
        return (k % 2 == 0 ? 1.0 : -1.0) * offset;
    }

    /**
     * Lateral offset of slot {@code k} of {@code n} in a centred LINE formation at the given
     * spacing, taken from {@link FormationGeometry#slot} in a frame at the origin.
     */
    public static double lineLateral(int k, int n, double spacing) {
        // The count is at least 1, so n of 0 still builds a one-slot spec.
        var line = new FormationSpec(
                FormationShape.LINE,
                spacing, 1.0, 1.0, Math.max(1, n),
                FormationSpec.Placement.CENTRED);
        // Reuse the formation code's slot layout so a march line matches a formation line.
        Vec3 p = FormationGeometry.slot(
                new FormationFrame(0, 0, 0, 0, 1), line, k, n);
        // Only the slot's x component is used, as the lateral offset.
        return p.f_82479_;
    }

    /** Line abreast at the route parameter, members spread by {@link #lineLateral}. */
    public static double[] line(MarchRoute route, double s, int k, int n, double spacing) {
        return at(route, s, lineLateral(k, n, spacing));
    }

    /**
     * Footmarch file: {@code rank} counts back from the route parameter in steps of
     * {@link #FILE_GAP}, and {@code k} of {@code n} picks the lateral position in the rank.
     */
    public static double[] file(MarchRoute route, double s, int k, int n, double spacing, int rank) {
        // The gap between ranks is FILE_GAP. Spacing only spreads members within a rank.
        return at(route, s - (rank + 1) * FILE_GAP, lineLateral(k, n, spacing));
    }

    /** Which hull a footmarch member is assigned to: striped across the hulls in order. */
    public static int fileHull(int i, int hulls) {
        // With 3 hulls, member 7 goes to hull 1. Math.max keeps a hull count of 0 from throwing on
        // the modulo.
        return i % Math.max(1, hulls);
    }

    /** The member's rank within its hull's file, matching {@link #fileHull}'s striping. */
    public static int fileRank(int i, int hulls) {
        // With 3 hulls, member 7 is rank 2. Math.max keeps a hull count of 0 from dividing by
        // zero.
        return i / Math.max(1, hulls);
    }

    /** Signed distance of a position behind its slot along the slot's facing, metres;
     * negative when ahead of the slot. */
    public static double lag(double x, double z, double[] slot) {
        // This assumes the facing is a unit vector. A slot at (10, 0) facing (1, 0) with the unit
        // at (7, 0) gives a lag of 3.
        return (slot[0] - x) * slot[2] + (slot[1] - z) * slot[3];
    }

    private static double[] at(MarchRoute route, double s, double lateral) {
        double[] p = route.pointAt(s);
        double[] t = route.tangentAt(s);
        // A positive lateral moves along the leftX/leftZ vector and a negative one moves against
        // it. The slot faces along the route tangent.
        double lx = FormationFrame.leftX(t[0], t[1]);
        double lz = FormationFrame.leftZ(t[0], t[1]);
        return new double[] { p[0] + lx * lateral, p[1] + lz * lateral, t[0], t[1] };
    }
}
