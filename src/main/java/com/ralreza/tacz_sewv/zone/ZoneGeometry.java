package com.ralreza.tacz_sewv.zone;

import java.util.Arrays;
import java.util.function.LongPredicate;

/**
 * The spawn zone logic that needs no {@code ServerLevel}.
 */
public final class ZoneGeometry {

    private ZoneGeometry() {}

    /** Smallest beacon radius, in chunks. */
    public static final int MIN_RADIUS = 2;
    /**
     * Largest beacon radius, in chunks; at 10 a beacon covers 21 × 21 = 441 chunks.
     */
    public static final int MAX_RADIUS = 10;

    /** Packs a chunk X/Z into one map key: X in the low 32 bits, Z in the high 32. */
    public static long pack(int cx, int cz) {
        // The masks stop a negative X from sign-extending into Z's half: pack(−1, 0) =
        // 0x00000000FFFFFFFFL.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    /**
     * The int cast restores the sign: x(0xFFFFFFFFL) = −1. z uses an unsigned shift for the same
     * reason.
     */
    public static int x(long key) { return (int) key; }
    public static int z(long key) { return (int) (key >>> 32); }

    /** Clamps into {@code [MIN_RADIUS, min(MAX_RADIUS, configuredCap)]}. */
    public static int clampRadius(int r, int configuredCap) {
        // The lower bound wins over the cap: clampRadius(50, 6) = 6, but clampRadius(50, 1) = 2.
        return Math.max(MIN_RADIUS, Math.min(Math.min(MAX_RADIUS, configuredCap), r));
    }

    /** The full square grid a beacon of this radius pays for. Corners included. */
    public static int chunksCovered(int radius) {
        final int side = 2 * radius + 1;
        return side * side;
    }

    /** Upkeep for a beacon of this radius, rounded up. */
    public static long upkeepPerTick(int radius, double fePerChunk) {
        // Example: radius 2 covers 25 chunks; at 1.5 per chunk that is 37.5, charged as 38.
        return (long) Math.ceil(chunksCovered(radius) * fePerChunk);
    }

    /** Is the chunk {@code (cx, cz)} inside the square beacon coverage of {@code radius}? */
    public static boolean covers(int centreX, int centreZ, int radius, int cx, int cz) {
        // This is Chebyshev distance, so the square's corners count as covered.
        return Math.abs(cx - centreX) <= radius && Math.abs(cz - centreZ) <= radius;
    }

    public interface ChunkVisitor { void visit(long packed); }

    /** Visits every chunk in the square coverage of {@code radius} around {@code (centreX, centreZ)}. */
    public static void square(int centreX, int centreZ, int radius, ChunkVisitor visitor) {
        // Visits (2r + 1)² keys, X outer and Z inner; a negative radius visits nothing.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                visitor.visit(pack(centreX + dx, centreZ + dz));
            }
        }
    }

    /**
     * Picks one element of {@code candidates} whose chunk centre lies in the
     * annulus {@code [minRadius, maxRadius]} around {@code (ox, oz)} and that
     * passes {@code filter}, using {@code roll} in {@code [0,1)} to choose among
     * them. {@link Long#MIN_VALUE} when nothing qualifies.
     */
    private static final int RING_SAMPLE = 256;

    public static long pickInRing(
            long[] candidates, double ox, double oz, double minRadius, double maxRadius,
            LongPredicate filter, double roll
    ) {
        final double minSq = minRadius * minRadius;
        final double maxSq = maxRadius * maxRadius;

        // Starts at most RING_SAMPLE long and grows as hits come in.
        long[] hits = new long[Math.min(candidates.length, RING_SAMPLE)];
        int count = 0;
        for (int i = 0; i < candidates.length; i++) {
            final long key = candidates[i];
            final double d = distSqToChunkCentre(ox, oz, key);
            // Both bounds are inclusive and are measured to the chunk centre, not to its nearest
            // edge.
            if (d < minSq || d > maxSq) continue;
            if (!filter.test(key)) continue;
            // Capacity starts at min(n, 256) and is nonzero whenever the loop runs, so doubling
            // always grows it.
            if (count == hits.length) hits = java.util.Arrays.copyOf(hits, count * 2);
            hits[count++] = key;
        }
        if (count == 0) return Long.MIN_VALUE;
        // min() guards roll == 1.0, which would otherwise index one past the end.
        return hits[Math.min(count - 1, (int) (roll * count))];
    }

    /** Squared distance from {@code (bx, bz)} to the centre of the chunk packed as {@code key}. */
    public static double distSqToChunkCentre(double bx, double bz, long key) {
        // The centre is block 8 of the chunk: chunk 2 → 40, chunk −1 → −8.
        final double dx = (x(key) << 4) + 8 - bx;
        final double dz = (z(key) << 4) + 8 - bz;
        return dx * dx + dz * dz;
    }

    /**
     * The nearest chunk accepted by {@code allowed}, searched ring by ring
     * out to {@code maxRings} (in chunks, so block distances are {@code maxRings * 16}).
     *
     * <p>The rings are complete squares around the start; ring 0 is the start chunk
     * itself.
     *
     * <p>{@link Long#MIN_VALUE} when nothing within reach is allowed.
     */
    public static long nearestAllowed(int cx, int cz, int maxRings, LongPredicate allowed) {
        for (int r = 0; r <= maxRings; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only the border of square r, since its inner cells were tested on
                    // earlier rings. "Nearest" is by ring, and ties go to the smallest dx, then
                    // the smallest dz.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    final long k = pack(cx + dx, cz + dz);
                    if (allowed.test(k)) return k;
                }
            }
        }
        return Long.MIN_VALUE;
    }
}
