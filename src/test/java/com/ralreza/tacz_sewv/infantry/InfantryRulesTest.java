/*
 * Unit tests that call the INFANTRY helpers directly with small hand-picked numbers and check
 * exact results. Covered helpers are ballistic and reduced-charge solves, fire cadence, decoy
 * draws, dismount corners, slot matching, formation templates and minefield plans. The formation
 * and mine tests feed JSON through the in-memory resource manager built by pack into the Loader
 * reload calls. Those loaders fill tables read back through static lookups (active, of), so each
 * test reloads an empty pack in a finally block to keep its rows out of later tests.
 */
package com.ralreza.tacz_sewv.infantry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationTemplates;
import com.ralreza.tacz_sewv.entity.ai.formation.SlotMatcher;
import com.ralreza.tacz_sewv.entity.ai.support.BallisticArc;
import com.ralreza.tacz_sewv.entity.ai.support.DecoyEpisode;
import com.ralreza.tacz_sewv.entity.ai.support.DismountGeometry;
import com.ralreza.tacz_sewv.entity.ai.support.FireRhythm;
import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;
import com.ralreza.tacz_sewv.entity.ai.support.ReducedCharge;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MineKinds;
import com.ralreza.tacz_sewv.entity.ai.support.mines.MinefieldPlanner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The geometry and matching rules the INFANTRY jobs rest on, grouped by job. */
class InfantryRulesTest {

    /** Ballistic and reduced-charge solves, fire cadence spread, decoy draws kept per run. */
    @Test
    void fireAndBallisticMaths() {
        // A target at 10 gets one merged arc at 45 degrees. The target at 5 below has two roots,
        // and the one at 20 has none.
        BallisticArc.Aim tangent = BallisticArc.solve(10, 0, 0, 10, 10, -90, 90);
        assertEquals(45.0, tangent.elevDeg(), 1e-6);            // maximum range: one 45 degree arc
        assertEquals(2, BallisticArc.roots(5, 0, 0, 10, 10).length);
        // Capping elevation at 45 leaves only the low root of the two, so high() is false.
        BallisticArc.Aim low = BallisticArc.solve(5, 0, 0, 10, 10, -90, 45);
        assertFalse(low.high());
        assertTrue(low.elevDeg() < 45);
        assertNull(BallisticArc.solve(20, 0, 0, 10, 10, -90, 90)); // out of reach
        // An unreachable target still gets an elevation from the fallback; with these inputs it
        // comes out as exactly 80.
        assertEquals(80.0, BallisticArc.fallbackElevDeg(20, 0, 0, 10, 10, 80, 85), 1e-9);

        ReducedCharge.Charge c = ReducedCharge.solve(100, 0, 0, 0.05, 45, 30, 60, 10);
        // This matches a level shot over 100 at 45 degrees with gravity 0.05. Speed squared is
        // 0.05 × 100 = 5, so flight time is 100 / (√5 · cos 45°) ≈ 63.2 ticks.
        assertEquals(100 / (Math.sqrt(5) * Math.cos(Math.PI / 4)), c.flightTicks(), 1e-6); // fixed 45 degrees
        // A speed cap of 1.0 is below the √5 ≈ 2.24 this shot needs, so no charge is returned.
        assertNull(ReducedCharge.solve(100, 0, 0, 0.05, 45, 30, 60, 1.0)); // above vMax
        assertNull(ReducedCharge.solve(0, 10, 0, 0.05, 45, 30, 60, 10));  // straight up

        // Each of 50 ids must stretch the base 20 into 20..25 and give the same value when asked
        // twice, so the spread is fixed per id rather than drawn.
        for (int id = 0; id < 50; id++) {
            int t = FireRhythm.stretch(20, id, 7);
            assertTrue(t >= 20 && t <= 25);
            assertEquals(t, FireRhythm.stretch(20, id, 7));
        }

        // The generator is seeded with 1, so the draws in this block repeat from run to run.
        DecoyEpisode ep = new DecoyEpisode();
        RandomSource rng = RandomSource.m_216335_(1L);
        boolean first = ep.roll(100, rng, 0.5f);
        // Rolls on the following ticks 101 to 109 return the first outcome, even though the
        // generator is passed again.
        for (long tick = 101; tick < 110; tick++) assertEquals(first, ep.roll(tick, rng, 0.5f));
        // A fresh episode with chance 1.0 must come out true.
        assertTrue(new DecoyEpisode().roll(1, rng, 1.0f));
        assertFalse(ep.roll(200, rng, 0.0f));                    // a gap draws afresh
    }

    /** Riders step out behind the hull's rear corner on the side away from the threat; pairs go together. */
    @Test
    void dismountCornersAwayFromThreat() {
        // The corners are x, z pairs of a 3 by 5 box centred on the hull. Facing +Z puts the rear
        // at z = -2.5, and the half width is 1.5.
        DismountGeometry.Footprint fp = DismountGeometry.footprint(
                new double[] {1.5, 2.5, -1.5, 2.5, 1.5, -2.5, -1.5, -2.5}, 4, 0, 1, 9);   // hull facing +Z
        assertEquals(-2.5, fp.rear());
        assertEquals(1.5, fp.halfWidth());
        int away = DismountGeometry.awaySide(0, 1, 10, 0);                             // threat to +X
        // The corner lies 0.75 outside both the side and the rear: x = -1.5 - 0.75 = -2.25 and z =
        // -2.5 - 0.75 = -3.25. That is on the -X side, away from the +X threat.
        double[] corner = DismountGeometry.cornerOffset(fp, away, 0, 1);
        assertEquals(-2.25, corner[0], 1e-9);
        assertEquals(-3.25, corner[1], 1e-9);
        assertEquals(0, DismountGeometry.awaySide(0, 1, 0, 10));                       // dead ahead: by parity
        // Four riders leave in two steps, while five take five steps.
        assertEquals(2, DismountGeometry.steps(4));
        assertEquals(5, DismountGeometry.steps(5));
    }

    /** Slot matching keeps a previous slot while the bonus outweighs the saving. */
    @Test
    void slotMatchingKeepsPreviousSlots() {
        // Movers stand at x 0 and 10, and slots at x 1 and 9, so the nearest pairing is 0→slot 0
        // and 1→slot 1, each 1 away.
        double[] mx = {0, 10}, mz = {0, 0}, sx = {1, 9}, sz = {0, 0};
        assertArrayEquals(new int[] {0, 1}, SlotMatcher.match(mx, mz, sx, sz, new int[] {-1, -1}, 0));
        // The previous slots are swapped, so each lies 9 from its mover. A keep bonus of 100 holds
        // them, while a bonus of 10 in the next check does not.
        assertArrayEquals(new int[] {1, 0}, SlotMatcher.match(mx, mz, sx, sz, new int[] {1, 0}, 100));
        assertArrayEquals(new int[] {0, 1}, SlotMatcher.match(mx, mz, sx, sz, new int[] {1, 0}, 10));
        // With one slot and two movers, the nearer mover gets it and the other is left at -1.
        assertArrayEquals(new int[] {0, -1},
                SlotMatcher.match(mx, mz, new double[] {1}, new double[] {0}, new int[] {-1, -1}, 0));
    }

    /** Formations load from data (play row, role row, firing-line fallback) and lay slots. */
    @Test
    void formationTemplatesLoadAndLaySlots() {
        // The shape " Wedge" has a leading space and a capital, yet it loads as WEDGE. The spacing
        // 500 in the role row is clamped down to 128.
        String json = "{\"assault/flank_left\": {\"shape\": \" Wedge\", \"spacing\": 2, \"placement\": \"trail\","
                + " \"facing\": \"enemy\"}, \"flank_left\": {\"shape\": \"column\", \"spacing\": 500},"
                + " \"hold\": {\"shape\": \"blob\"}, \"screen\": {\"facing\": {}}}";
        new FormationTemplates.Loader().reload(pack(Map.of("sewv/formations/test.json", json)));
        try {
            FormationTemplates t = FormationTemplates.active();
            FormationTemplates.Template wedge = t.lookup("assault", "flank_left");
            assertEquals(FormationShape.WEDGE, wedge.shape());
            assertEquals(4.0, wedge.spacing());                   // clamped up to the minimum
            assertEquals(FormationTemplates.Facing.ENEMY, wedge.facing());
            // The play "defend" has no row for flank_left, so the lookup falls back to the bare
            // role row.
            assertEquals(FormationShape.COLUMN, t.lookup("defend", "flank_left").shape());
            assertEquals(128.0, t.lookup(null, "flank_left").spacing());
            assertFalse(t.defines("hold"));                        // unknown shape drops the row
            assertFalse(t.defines("screen"));                      // so does a facing that is no name
            assertEquals(FormationShape.LINE, t.lookup(null, "hold").shape());

            // Wedge trailing a leader at the origin facing +Z: head behind, then left and right of it.
            Vec3[] slots = FormationGeometry.slots(FormationFrame.facing(0, 64, 0, 0, 1), wedge.spec(3, 1.0), 3);
            assertEquals(-4.0, slots[0].f_82481_, 1e-9);
            assertEquals(0.0, slots[0].f_82479_, 1e-9);
            assertEquals(-8.0, slots[1].f_82481_, 1e-9);
            assertEquals(-slots[1].f_82479_, slots[2].f_82479_, 1e-9);
            assertEquals(5.0, Math.abs(slots[1].f_82479_), 1e-9);
            assertEquals(FormationShape.ECHELON_RIGHT, FormationShape.ECHELON_LEFT.mirror());
        } finally {
            // Reloading an empty pack clears the test rows, which the check below confirms.
            new FormationTemplates.Loader().reload(pack(Map.of()));
        }
        assertFalse(FormationTemplates.active().defines("flank_left"));
    }

    /** Built-in and data mine kinds and the minefield plan (shape choice, facing, ranks, carry split). */
    @Test
    void minefieldPlansAndSplits() {
        // No mine data is loaded yet, so claymore comes from the built-in kinds. Stone is no mine
        // kind and yields null.
        MineKinds.Kind claymore = MineKinds.of(new ResourceLocation("superbwarfare:claymore_mine"));
        assertEquals(MineKinds.Placement.DIRECTIONAL, claymore.placement());
        assertNull(MineKinds.of(new ResourceLocation("minecraft:stone")));
        // A data entry with a spacing that is no number is skipped; the rest of the file loads.
        new MineKinds.Loader().reload(pack(Map.of("sewv/mines/test.json", "{\"test:wide\": {\"entity\": \"test:a\","
                + " \"placement\": \"ground\", \"spacing\": \"wide\"}, \"test:mine\": {\"entity\": \"test:b\", \"placement\": \"ground\"}}")));
        try {
            assertNull(MineKinds.of(new ResourceLocation("test:wide")));
            // With no spacing given, the kind gets 3.0.
            assertEquals(3.0, MineKinds.of(new ResourceLocation("test:mine")).spacing());
        } finally {
            new MineKinds.Loader().reload(pack(Map.of()));
        }

        Vec3 anchor = new Vec3(0, 64, 0);
        Vec3 north = new Vec3(0, 64, -40);
        // The threat lies 40 toward -Z. With directional placement and AUTO, the plan picks a
        // wedge and turns each mine's yaw toward the threat.
        MinefieldPlanner.Plan wedge = MinefieldPlanner.lay(anchor, north, new Vec3(1, 0, 0),
                claymore.placement(), MinefieldPlanner.ShapeChoice.AUTO, 5, claymore.spacing(), 8);
        assertEquals(FormationShape.WEDGE, wedge.shape());
        assertEquals(-8.0, wedge.frame().z(), 1e-9);            // pushed toward the threat by the standoff
        for (int i = 0; i < 5; i++) {
            Vec3 s = wedge.slots()[i];
            assertEquals(MinefieldPlanner.yaw(north.f_82479_ - s.f_82479_, north.f_82481_ - s.f_82481_), wedge.yaws()[i], 1e-4);
        }

        // With no threat and ground placement, AUTO picks a ring whose four slots all sit 6 from
        // the anchor.
        MinefieldPlanner.Plan ring = MinefieldPlanner.lay(anchor, null, new Vec3(1, 0, 0),
                MineKinds.Placement.GROUND, MinefieldPlanner.ShapeChoice.AUTO, 4, 4, 8);
        assertEquals(FormationShape.RING, ring.shape());
        for (Vec3 s : ring.slots()) assertEquals(6.0, Math.hypot(s.f_82479_, s.f_82481_), 1e-6);

        // Eight mines in a line form two ranks of four. Slot 4 opens the second rank, 4 further in
        // +Z, away from the threat.
        MinefieldPlanner.Plan line = MinefieldPlanner.lay(anchor, north, new Vec3(1, 0, 0),
                MineKinds.Placement.GROUND, MinefieldPlanner.ShapeChoice.LINE, 8, 4, 8);
        assertEquals(line.slots()[0].f_82481_ + 4, line.slots()[4].f_82481_, 1e-6); // second rank behind
        // Two carriers at x ±20 with capacities 3 and 5 receive shares of exactly those sizes,
        // covering all 8 slots.
        List<List<Integer>> shares = MinefieldPlanner.split(line.frame(), line.shape(), line.slots(),
                new Vec3[] {new Vec3(20, 64, 0), new Vec3(-20, 64, 0)}, new int[] {3, 5});
        assertEquals(3, shares.get(0).size());
        assertEquals(5, shares.get(1).size());
    }

    /** An in-memory data pack: paths under data/tacz_sewv/ to file text. */
    private static ResourceManager pack(Map<String, String> files) {
        // Only the listing call serves files; a single-resource lookup always comes back empty.
        return new ResourceManager() {
            public Set<String> m_7187_() { return Set.of("tacz_sewv"); }
            public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
            public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new java.util.HashMap<>();
                files.forEach((path, text) -> {
                    ResourceLocation id = new ResourceLocation("tacz_sewv", path);
                    // A path is listed only under its folder prefix and only if the caller's
                    // filter accepts its id. Each open builds a new stream from the text, so a
                    // resource can be read more than once.
                    if (path.startsWith(folder + "/") && filter.test(id)) out.put(id, new Resource("test",
                            () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
                });
                return out;
            }
        };
    }
}
