package com.ralreza.tacz_sewv.entity.ai.march;

import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.debug.SewvDiag;
import com.ralreza.tacz_sewv.entity.ai.formation.SlotMatcher;
import com.ralreza.tacz_sewv.entity.ai.support.InfantryOrders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * "Form up and advance": a dismounted line that marches in step with a vehicle group, using the
 * same MarchRoute/MarchGeometry machinery as long-range travel marches.
 */
public final class CohesiveMarches {

    /** Most infantry recruited per hull. */
    static final int MAX_FILE = 4;

    private CohesiveMarches() {
    }

    /**
     * Build a cohesive march for {@code hulls} from (cx,cy,cz) along the direction (fx,fz) for up
     * to {@code length} blocks. Declines when there are fewer than 24 blocks to advance or no
     * drivable ground toward the enemy.
     */
    @Nullable
    public static March form(ServerLevel level, CrewFacts.Faction faction, int[] hulls,
            double cx, double cy, double cz,
            double fx, double fz, double length, double spacing, double atHulls, long now) {
        // An empty hull list forms nothing. The 24-block floor here is the same minimum as the
        // scouted-route check below, so both refusals demand the same advance.
        if (hulls.length == 0) return null;
        if (length < 24.0) {
            SewvDiag.command("cohesive line refused hulls={} (only {} blocks to advance)",
                    Arrays.toString(hulls), String.format(Locale.ROOT, "%.0f", length));
            return null;
        }

        // The bearing follows March's 0 = +Z convention: (fx,fz) = (0,1) gives 0, and (1,0) gives
        // a quarter turn.
        double bearing = Math.atan2(fx, fz);
        // Scouting first reaches at most 96 blocks, even when more is asked. length stays the
        // ceiling for later growth and is stored as the march's maxLength.
        MarchRoute route = new MarchRoute(cx, cz, fx, fz);
        // Scout drivable ground along the bearing, capped at the requested length.
        RouteScout.extend(level, route, bearing, Math.min(length, MarchRegistry.ROAD_AHEAD), length);
        // Refuse when scouting found under 24 blocks, even if the requested length was longer.
        if (route.length() < 24.0) {
            SewvDiag.command("cohesive line refused hulls={} (no drivable ground toward the enemy)",
                    Arrays.toString(hulls));
            return null;
        }

        // Infantry ids come back ordered by file slot and may be empty. A line with no recruits
        // still registers with its hulls.
        int[] infantry = recruitFiles(level, faction, hulls, route, spacing, atHulls);
        // Start progress is 0, so the line begins at the route origin.
        March march = MarchRegistry.register(level, faction, March.Kind.COHESIVE_LINE, hulls, infantry,
                route, bearing, length, spacing, MarchRegistry.pace(), 0.0, now);
        SewvDiag.command("march formed id={} kind={} faction={} hulls={} infantry={} bearing={} spacing={} road={}/{}",
                march.id, march.kind, faction, Arrays.toString(hulls), Arrays.toString(infantry),
                String.format(Locale.ROOT, "%.0f", Math.toDegrees(bearing)),
                String.format(Locale.ROOT, "%.0f", spacing),
                String.format(Locale.ROOT, "%.0f", route.length()),
                String.format(Locale.ROOT, "%.0f", length));
        return march;
    }

    /**
     * Gather unordered infantry of the faction near the vehicles of {@code hulls} and match them
     * to file slots along the route.
     */
    private static int[] recruitFiles(ServerLevel level, CrewFacts.Faction faction, int[] hulls,
            MarchRoute route, double spacing, double recruitRadius) {
        List<Entity> hullEntities = new ArrayList<>();
        for (int id : hulls) {
            Entity e = level.m_6815_(id);
            if (e != null && e.m_20202_() != null) hullEntities.add(e.m_20202_());
        }
        if (hullEntities.isEmpty()) return new int[0];
        // The search box is the union of every hull's bounding box, widened by the radius
        // horizontally and 12 blocks vertically. near() then trims it to a horizontal circle
        // around some hull.
        AABB box = hullEntities.get(0).m_20191_();
        for (Entity h : hullEntities) box = box.m_82367_(h.m_20191_());
        box = box.m_82377_(recruitRadius, 12.0, recruitRadius);

        List<AbstractUnit> found = level.m_6443_(AbstractUnit.class, box,
            u -> u.m_6084_() && !(u instanceof PmcUnitEntity)
                && CrewFacts.factionOfCrew(u) == faction
                && InfantryOrders.unordered(u)
                && !MarchRegistry.isMarching(u.m_19879_())
                && near(u, hullEntities, recruitRadius));
        if (found.isEmpty()) return new int[0];

        // n counts the requested hulls, not the entities found, so the recruit cap and the file
        // slots use the full line width.
        int n = hulls.length;
        double lcx = 0, lcz = 0;
        for (Entity h : hullEntities) {
            lcx += h.m_20185_();
            lcz += h.m_20189_();
        }
        final double fcx = lcx / hullEntities.size(), fcz = lcz / hullEntities.size();
        // Keep only the nearest n*MAX_FILE recruits.
        found.sort(Comparator.<AbstractUnit>comparingDouble(u -> u.m_20275_(fcx, u.m_20186_(), fcz))
            .thenComparingInt(Entity::m_19879_));
        // With 3 hulls the cap is 12. The copy detaches the kept recruits from the sorted list
        // before they are sorted again.
        if (found.size() > n * MAX_FILE) found = new ArrayList<>(found.subList(0, n * MAX_FILE));
        // Re-sort by id so the matching does not depend on the distance order.
        found.sort(Comparator.comparingInt(Entity::m_19879_));

        int m = found.size();
        double[] mx = new double[m], mz = new double[m];
        double[] sx = new double[m], sz = new double[m];
        int[] prev = new int[m];
        Arrays.fill(prev, -1);
        // Recruit i is paired with file slot i at progress 0 only to give the matcher targets.
        // SlotMatcher then assigns recruits to slots by position.
        for (int i = 0; i < m; i++) {
            mx[i] = found.get(i).m_20185_();
            mz[i] = found.get(i).m_20189_();
            double[] slot = MarchGeometry.file(route, 0, MarchGeometry.fileHull(i, n), n,
                spacing, MarchGeometry.fileRank(i, n));
            sx[i] = slot[0];
            sz[i] = slot[1];
        }
        // placeOf maps recruit index to slot, so out is indexed by slot and infantrySlot(k) later
        // targets out[k].
        int[] placeOf = SlotMatcher.match(mx, mz, sx, sz, prev, 0);
        int[] out = new int[m];
        for (int i = 0; i < m; i++) out[placeOf[i]] = found.get(i).m_19879_();
        return out;
    }

    /**
     * Only horizontal distance counts: the unit's own height stands in for the hull's, so a unit
     * directly above or below a hull within r still qualifies.
     */
    private static boolean near(Entity u, List<Entity> hulls, double r) {
        for (Entity h : hulls) {
            if (u.m_20275_(h.m_20185_(), u.m_20186_(), h.m_20189_()) <= r * r) return true;
        }
        return false;
    }
}
