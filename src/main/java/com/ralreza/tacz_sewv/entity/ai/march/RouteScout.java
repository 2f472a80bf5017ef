package com.ralreza.tacz_sewv.entity.ai.march;

import com.ralreza.tacz_sewv.util.LoadedTerrain;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Stateless lazy extender for {@link MarchRoute}: appends {@link #LEG}-block segments only while
 * the next segment's whole path is loaded, free of water, and free of steps higher than
 * {@link #MAX_STEP_RISE}. Candidate bearings fan outward from the requested bearing; after the
 * first segment, turns beyond {@link #MAX_TURN_RAD} from the travel tangent are never taken.
 */
public final class RouteScout {
    /** Segment length, blocks. */
    static final double LEG = 24.0;
    private static final int STEPS = 3;
    /** Max surface-Y delta between neighbouring probe points. */
    static final int MAX_STEP_RISE = 2;
    /** Candidate headings fanned out from the requested bearing, degrees. */
    private static final double[] SWINGS = {0, 20, -20, 40, -40, 60, -60};
    /** Per-segment turn cap. */
    private static final double MAX_TURN_RAD = Math.toRadians(65);

    /** READY = route long enough, WAIT = terrain ahead not loaded yet, CLOSED = no way on. */
    public enum Result { READY, WAIT, CLOSED }

    private RouteScout() {}

    /**
     * Lay segments until the route is {@code want} blocks long. WAIT = terrain not loaded yet.
     * CLOSED = the next segment would pass {@code max}, or every fan-out direction is blocked.
     */
    public static Result extend(Level level, MarchRoute route, double bearing, double want,
                                double max) {
        while (route.length() < want) {
            // Checked before laying, so the route never grows past max. CLOSED here can come while
            // the route is still shorter than want.
            if (route.length() + LEG > max) return Result.CLOSED;
            double[] tangent = route.tangentAt(route.length());
            // atan2(x, z) puts bearing 0 along +Z, matching the sin for X and cos for Z used when
            // laying and probing.
            double heading = Math.atan2(tangent[0], tangent[1]);
            double ex = route.endX(), ez = route.endZ();
            // The end chunk must be loaded before its surface height is read. y0 is the reference
            // height for the first probe step.
            if (!loaded(level, ex, ez)) return Result.WAIT;
            int y0 = surfaceY(level, ex, ez);
            boolean laid = false;
            // SWINGS tries straight ahead first, then widens on alternating sides. The first clear
            // candidate is laid.
            for (double swing : SWINGS) {
                double b = bearing + Math.toRadians(swing);
                // The first segment may point anywhere; later ones stay within the turn cap.
                if (route.points() > 1
                        && Math.abs(Mth.m_14175_(Math.toDegrees(b - heading)))
                                > Math.toDegrees(MAX_TURN_RAD)) continue;
                Probe p = probe(level, ex, ez, y0, b);
                // An unloaded candidate ends the whole call rather than moving to the next swing.
                // A later clear swing is not taken until that terrain loads.
                if (p == Probe.UNLOADED) return Result.WAIT;
                if (p == Probe.CLEAR) {
                    route.append(ex + Math.sin(b) * LEG, ez + Math.cos(b) * LEG);
                    laid = true;
                    break;
                }
            }
            if (!laid) return Result.CLOSED;
        }
        return Result.READY;
    }

    private enum Probe { CLEAR, BLOCKED, UNLOADED }

    private static Probe probe(Level level, double x, double z, int y0, double bearing) {
        double fx = Math.sin(bearing), fz = Math.cos(bearing);
        // 24 / 3 gives 8 blocks between probe points. The last point is the segment end.
        double step = LEG / STEPS;
        int lastY = y0;
        for (int i = 1; i <= STEPS; i++) {
            double px = x + fx * step * i, pz = z + fz * step * i;
            if (!loaded(level, px, pz)) return Probe.UNLOADED;
            int y = surfaceY(level, px, pz);
            // Compared with the previous point, not y0. A steady 2-block rise per point passes, up
            // to 6 blocks over one leg.
            if (Math.abs(y - lastY) > MAX_STEP_RISE) return Probe.BLOCKED;
            // Only the block just under the surface height is checked for water.
            if (level.m_6425_(BlockPos.m_274561_(px, y - 1, pz)).m_205070_(FluidTags.f_13131_))
                return Probe.BLOCKED;
            lastY = y;
        }
        return Probe.CLEAR;
    }

    /** Half-width of the cone around an avoided bearing. */
    static final double AVOID_BEARING_RAD = Math.toRadians(50);

    /** Most-open bearing with nothing avoided. */
    public static double openBearing(Level level, double x, double z, double seed) {
        return openBearing(level, x, z, seed, new double[0]);
    }

    /**
     * Probes 8 headings from {@code seed} in 45° steps, scoring each as the number of 16-block
     * steps walked before water, a too-high step or unloaded terrain ends the probe. Bearings
     * within {@link #AVOID_BEARING_RAD} of an avoided one are skipped; if all are avoided, the
     * unfiltered result is used. Strict {@code >} keeps ties at the seed side.
     */
    public static double openBearing(Level level, double x, double z, double seed, double[] avoid) {
        double best = seed;
        // -1 lets the first non-avoided bearing win even with score 0. It stays -1 only when every
        // bearing is avoided.
        int bestScore = -1;
        for (int i = 0; i < 8; i++) {
            double b = seed + i * Math.PI / 4;
            if (avoided(b, avoid)) continue;
            int score = 0;
            // With the start unloaded every score is 0, so the first non-avoided bearing is
            // returned.
            if (loaded(level, x, z)) {
                int lastY = surfaceY(level, x, z);
                double fx = Math.sin(b), fz = Math.cos(b);
                for (int step = 1; step <= 4; step++) {
                    // Four 16-block steps reach 64 blocks out, so a score runs from 0 to 4.
                    double px = x + fx * 16 * step, pz = z + fz * 16 * step;
                    if (!loaded(level, px, pz)) break;
                    int y = surfaceY(level, px, pz);
                    if (Math.abs(y - lastY) > MAX_STEP_RISE
                            || level.m_6425_(BlockPos.m_274561_(px, y - 1, pz)).m_205070_(FluidTags.f_13131_))
                        break;
                    lastY = y;
                    score++;
                }
            }
            if (score > bestScore) { bestScore = score; best = b; }
        }
        // Everything avoided: fall back to the unfiltered search.
        if (bestScore < 0 && avoid.length > 0) return openBearing(level, x, z, seed, new double[0]);
        return best;
    }

    static boolean avoided(double b, double[] avoid) {
        for (double a : avoid) {
            // IEEEremainder wraps the difference into [-π, π], so d is the angular gap, 0 to π. At
            // a 50° half-width, an avoided bearing that lands on a candidate also blocks that
            // candidate's two 45° neighbours.
            double d = Math.abs(Math.IEEEremainder(b - a, Math.PI * 2));
            if (d < AVOID_BEARING_RAD) return true;
        }
        return false;
    }

    /** Deterministic bearing for crew {@code id}, hashed from the id into [0, 2π). */
    public static double seedAngle(int id) {
        // Shift binds looser than multiply. The wrapping 64-bit product keeps its top 53 bits,
        // which a double holds exactly, and dividing by 2^53 gives [0, 1). id 0 gives angle 0.
        long h = (long) id * 0x9E3779B97F4A7C15L >>> 11;
        return (h / (double) (1L << 53)) * Math.PI * 2;
    }

    private static boolean loaded(Level level, double x, double z) {
        // Flooring before >> 4 puts negative block coordinates in the right chunk; x -1 is chunk
        // -1.
        return LoadedTerrain.loaded(level, Mth.m_14107_(x) >> 4, Mth.m_14107_(z) >> 4);
    }

    private static int surfaceY(Level level, double x, double z) {
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(x), Mth.m_14107_(z));
    }
}
