package com.ralreza.tacz_sewv.entity.ai.formation;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * A formation frame: an anchor point plus a horizontal unit forward
 * vector. {@link FormationGeometry} produces offsets in this frame, and
 * the frame turns them into world positions. Pure data; no world access.
 */
public record FormationFrame(double x, double y, double z,
                             double fx, double fz) {

    /**
     * Cardinal frame: forward is one of the four axis directions, so the
     * frame basis is exact integers.
     */
    public static FormationFrame ofCardinal(Vec3 anchor, Direction facing) {
        // Direction steps are -1, 0 or 1, so forward is already unit length.
        return new FormationFrame(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                facing.m_122429_(), facing.m_122431_());
    }

    /** General frame along an arbitrary direction (normalised internally). */
    public static FormationFrame facing(double x, double y, double z, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0e-9) {
            // no defined direction: fall back to facing -z
            return new FormationFrame(x, y, z, 0.0, -1.0);
        }
        return new FormationFrame(x, y, z, dx / len, dz / len);
    }

    /**
     * Frame along a bearing angle: forward is (sin theta, cos theta), so
     * bearing 0 faces +z.
     */
    public static FormationFrame ofBearing(double x, double y, double z, double theta) {
        // Bearing PI/2 gives forward (1, 0), so the bearing grows from +z towards +x.
        return new FormationFrame(x, y, z, Math.sin(theta), Math.cos(theta));
    }

    /**
     * Battle frame from a battle axis: forward is the reversed axis,
     * built on facing(-axis) so the left/right convention matches
     * {@link #battleLeftX} and {@link #battleLeftZ}.
     */
    public static FormationFrame ofBattleAxis(double x, double y, double z,
                                              double axisX, double axisZ) {
        return facing(x, y, z, -axisX, -axisZ);
    }

    /** Right vector (perpendicular to the forward vector, in the plane). */
    public double rightX() { return -fz; }
    public double rightZ() { return fx; }

    /** Left vector of this frame. */
    public double leftX() { return leftX(fx, fz); }
    public double leftZ() { return leftZ(fx, fz); }

    /** Left vector for the forward direction (fx, fz): the negated right vector. */
    public static double leftX(double fx, double fz) { return fz; }
    public static double leftZ(double fx, double fz) { return -fx; }

    /** Left vector of the battle frame built from the axis (a, b). */
    public static double battleLeftX(double a, double b) { return leftX(-a, -b); }
    public static double battleLeftZ(double a, double b) { return leftZ(-a, -b); }

    /** Signed distance along the left vector from the anchor. */
    public double lateral(double wx, double wz) {
        // Positive means left of the anchor. FormationGeometry's positive lateral means right.
        return (wx - x) * leftX() + (wz - z) * leftZ();
    }

    /** Signed distance along the forward vector. Negative = behind the anchor. */
    public double ahead(double wx, double wz) {
        return (wx - x) * fx + (wz - z) * fz;
    }

    public Vec3 anchor() { return new Vec3(x, y, z); }

    /** Forward direction vector (horizontal, unit length). */
    public Vec3 forward() { return new Vec3(fx, 0.0D, fz); }
}
