package com.ralreza.tacz_sewv.entity.ai.cover;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.formation.DrivableGround;
import com.ralreza.tacz_sewv.util.LoadedClip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Cover search for hulls. A spot is covered from a threat when terrain cuts
 * the line from the hull's body to the threat's eye. Only loaded chunks are
 * read; an unloaded column is never a candidate and never counts as covered.
 */
public final class CoverQuery {

    /**
     * A battle position: the tile to hold, an optional fallback tile, and
     * whether the primary hides the hull body while the turret still sees over.
     */
    public record BattlePick(Vec3 primary, @Nullable Vec3 alternate, boolean hullDown) {}

    /** Hold-cover spots are looked for this far (blocks) around the anchor. */
    static final int HOLD_SEARCH_RADIUS = 16;
    /** Grid step of the hold-cover search. */
    static final int HOLD_SEARCH_STEP = 2;
    /** Extra gap (blocks) kept between a hull and a spot already handed out. */
    static final double CLAIM_GAP = 2.0;
    /** Height above the standing block of the hull body that cover must hide. */
    static final double BODY_HEIGHT = 1.5;
    /** Height of the threat's eye above its ground. */
    static final double THREAT_EYE = 1.6;

    private CoverQuery() {}

    /**
     * The nearest drivable spot around the anchor (ax, az) that is covered from
     * the threat at (tx, tz) and keeps a hull's width clear of every
     * {@code claimed} spot. Without a covered spot the nearest free drivable spot
     * is given (the caller tests it with {@link #isCovered}); null when there is
     * not even that. The spot is the block centre, at the height the hull stands.
     */
    @Nullable
    public static Vec3 suggestHoldCover(ServerLevel level, VehicleEntity hull, double ax, double az,
                                        double tx, double tz, List<Vec3> claimed) {
        int cx = Mth.m_14107_(ax);
        int cz = Mth.m_14107_(az);
        // Spot centres closer than this overlap a hull on a claimed spot.
        double sep = hull.m_20205_() + CLAIM_GAP;
        double sepSq = sep * sep;
        List<int[]> grid = new ArrayList<>();
        for (int dx = -HOLD_SEARCH_RADIUS; dx <= HOLD_SEARCH_RADIUS; dx += HOLD_SEARCH_STEP) {
            for (int dz = -HOLD_SEARCH_RADIUS; dz <= HOLD_SEARCH_RADIUS; dz += HOLD_SEARCH_STEP) {
                if (dx * dx + dz * dz <= HOLD_SEARCH_RADIUS * HOLD_SEARCH_RADIUS) {
                    grid.add(new int[] {dx, dz});
                }
            }
        }
        // Nearest first; the sort is stable, so equal distances keep the grid order.
        grid.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));

        DrivableGround.Column col = DrivableGround.column(level);
        Vec3 open = null;
        for (int[] o : grid) {
            int x = cx + o[0];
            int z = cz + o[1];
            if (!col.drivable(x, z)) continue;
            double px = x + 0.5;
            double pz = z + 0.5;
            if (isClaimed(px, pz, claimed, sepSq)) continue;
            int top = topY(level, x, z);
            Vec3 spot = new Vec3(px, top + 1, pz);
            if (covered(level, px, top, pz, tx, tz)) {
                return spot;
            }
            // The first free spot is the nearest; it is kept for when no cover turns up.
            if (open == null) open = spot;
        }
        return open;
    }

    /** Whether a hull standing at (x, z) is hidden from a threat standing at (tx, tz). */
    public static boolean isCovered(ServerLevel level, double x, double z, double tx, double tz) {
        int top = topY(level, Mth.m_14107_(x), Mth.m_14107_(z));
        if (top == Integer.MIN_VALUE) return false;
        return covered(level, x, top, z, tx, tz);
    }

    private static boolean covered(ServerLevel level, double x, int top, double z, double tx, double tz) {
        int threatTop = topY(level, Mth.m_14107_(tx), Mth.m_14107_(tz));
        // A threat over unloaded ground is taken to stand level with the spot.
        if (threatTop == Integer.MIN_VALUE) threatTop = top;
        Vec3 body = new Vec3(x, top + 1 + BODY_HEIGHT, z);
        Vec3 eye = new Vec3(tx, threatTop + 1 + THREAT_EYE, tz);
        HitResult hit = LoadedClip.clip(level,
                new ClipContext(body, eye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    private static boolean isClaimed(double x, double z, List<Vec3> claimed, double sepSq) {
        for (Vec3 c : claimed) {
            double dx = c.f_82479_ - x;
            double dz = c.f_82481_ - z;
            if (dx * dx + dz * dz < sepSq) return true;
        }
        return false;
    }

    /** Top solid block of a loaded column (leaves skipped), or Integer.MIN_VALUE when unloaded. */
    private static int topY(ServerLevel level, int x, int z) {
        LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
        if (chunk == null) return Integer.MIN_VALUE;
        return chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) - 1;
    }
}
