/*
 * Plans where engineers lay mines and which engineer lays which. lay picks a shape (an explicit
 * choice, or one derived from the placement kind and whether a threat is known) and builds a
 * facing frame pushed out toward the threat. It then asks FormationGeometry for slot positions and
 * gives each slot a facing yaw. split hands consecutive runs of those slots, ordered across the
 * frame, to engineers by how many mines each carries, then orders each run for walking. The class
 * keeps no state; split needs the frame, shape and slots from the Plan that lay returns.
 */
package com.ralreza.tacz_sewv.entity.ai.support.mines;

import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationSpec;
import com.ralreza.tacz_sewv.entity.ai.support.FormationShape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

public final class MinefieldPlanner {

    /**
     * Largest LINE that stays a single row; above it slots splits the line into two rows, so 7
     * mines become rows of 4 and 3.
     */
    static final int SINGLE_ROW_MAX = 6;
    /**
     * slots and yaws are parallel arrays: yaws[i] is the facing in degrees for slots[i], and frame
     * is the shifted frame the slots were built in.
     */
    public record Plan(FormationShape shape, FormationFrame frame,
            Vec3[] slots, float[] yaws) {
    }

    private MinefieldPlanner() {
    }

    /**
     * Shape used for AUTO: with no known threat a ring covers every direction; with a threat,
     * directional mines get a wedge and all other placements a line.
     */
    static FormationShape autoShape(MineKinds.Placement placement, boolean threatKnown) {
        if (!threatKnown) {
            return FormationShape.RING;
        }
        return placement == MineKinds.Placement.DIRECTIONAL
                ? FormationShape.WEDGE : FormationShape.LINE;
    }

    /**
     * The facing comes from anchor toward threat, or from fallbackForward when threat is null, and
     * the frame centre is shifted push along it. Example: standoff 6 with a threat 8 away gives
     * push min(6, 4) = 4, so mines sit no further than halfway to the threat.
     */
    public static Plan lay(Vec3 anchor, @Nullable Vec3 threat, Vec3 fallbackForward,
            MineKinds.Placement placement, ShapeChoice choice, int count,
            double spacing, double standoff) {
        double fx;
        double fz;
        double push = standoff;
        if (threat != null) {
            fx = threat.f_82479_ - anchor.f_82479_;
            fz = threat.f_82481_ - anchor.f_82481_;
            double dist = Math.sqrt(fx * fx + fz * fz);
            // Push out by the standoff, but never past half the distance to the threat.
            push = Math.min(standoff, dist * 0.5);
        } else {
            fx = fallbackForward.f_82479_;
            fz = fallbackForward.f_82481_;
        }

        // An explicit choice wins; AUTO defers to autoShape, which counts a threat as known only
        // when one was passed in.
        FormationShape shape = choice.shape() != null ? choice.shape()
                : autoShape(placement, threat != null);
        if (shape == FormationShape.RING && choice == ShapeChoice.AUTO) {
            // An automatic ring means no threat is known: it is laid centred on the anchor.
            // An explicit RING choice keeps its standoff.
            push = 0.0;
        }
        // dir is built at the anchor only to get its facing components; the second frame reuses
        // them at the shifted centre, so the shift and the final facing agree.
        FormationFrame dir = FormationFrame.facing(
                anchor.f_82479_, anchor.f_82480_, anchor.f_82481_, fx, fz);

        FormationFrame frame = FormationFrame.facing(
                anchor.f_82479_ + dir.fx() * push, anchor.f_82480_,
                anchor.f_82481_ + dir.fz() * push, dir.fx(), dir.fz());

        Vec3[] slots = slots(frame, shape, count, spacing);
        float[] yaws = new float[slots.length];
        float ahead = yaw(frame.fx(), frame.fz());
        for (int i = 0; i < slots.length; i++) {
            // Ring mines face outward from the frame centre, directional mines aimed at a known
            // threat each face it from their own slot, and the rest share the frame's ahead yaw.
            if (shape == FormationShape.RING) {
                yaws[i] = yaw(slots[i].f_82479_ - frame.x(), slots[i].f_82481_ - frame.z());
            } else if (placement == MineKinds.Placement.DIRECTIONAL && threat != null) {
                yaws[i] = yaw(threat.f_82479_ - slots[i].f_82479_, threat.f_82481_ - slots[i].f_82481_);
            } else {
                yaws[i] = ahead;
            }
        }
        return new Plan(shape, frame, slots, yaws);
    }

    /**
     * A non-positive count yields an empty array. A ring's radius grows so the mines keep their
     * spacing around the circle, with a floor of 1.5 spacings: spacing 2 with 4 mines gives max(3,
     * 1.27) = 3, while 20 mines give about 6.37.
     */
    static Vec3[] slots(FormationFrame frame, FormationShape shape, int count, double spacing) {
        if (count <= 0) {
            return new Vec3[0];
        }
        if (shape == FormationShape.RING) {
            double radius = Math.max(spacing * 1.5, spacing * count / (2 * Math.PI));
            return FormationGeometry.slots(frame, spec(shape, radius, count), count);
        }
        // (count + 1) / 2 rounds up, so the first row is the longer one: 9 mines give rowSize 5,
        // and all count slots are requested with rows of that size.
        int rowSize = shape == FormationShape.LINE && count > SINGLE_ROW_MAX
                ? (count + 1) / 2 : count;
        Vec3[] out = FormationGeometry.slots(frame, spec(shape, spacing, rowSize), count);
        // Slots past the first row are moved half a spacing along the frame's right axis; with
        // spacing 2 that is 1 block.
        if (shape == FormationShape.LINE && rowSize < count) {
            double half = spacing * 0.5;
            for (int i = rowSize; i < out.length; i++) {
                out[i] = out[i].m_82520_(frame.rightX() * half, 0.0, frame.rightZ() * half);
            }
        }
        return out;
    }

    /**
     * For a ring, the spacing argument carries the radius. rowSize is kept at 1 or more.
     */
    private static FormationSpec spec(FormationShape shape, double spacing, int rowSize) {
        return new FormationSpec(shape, spacing, 1.0, 1.0,
                Math.max(1, rowSize), FormationSpec.Placement.CENTRED);
    }

    public static float yaw(double dx, double dz) {
        // Near-zero vectors, with a squared length under 1e-9, return 0 instead of an arbitrary
        // atan2 angle. Example: (0, 1) gives 0 and (-1, 0) gives 90.
        if (dx * dx + dz * dz < 1.0e-9) {
            return 0f;
        }
        // Minecraft yaw: 0 faces +Z (south), +90 faces −X (west).
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /**
     * Which engineer takes which slot. Slots and engineers are both sorted across the frame (by angle
     * on a ring); in that order each engineer takes as many consecutive slots as he carries, laid
     * nearest first.
     */
    public static List<List<Integer>> split(FormationFrame frame, FormationShape shape,
            Vec3[] slots, Vec3[] engineers, int[] carried) {
        // out always holds one list per engineer, in the engineers' own index order, so an
        // engineer given nothing still gets an empty list.
        int n = engineers.length;
        List<List<Integer>> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            out.add(new ArrayList<>());
        }
        if (n == 0 || slots.length == 0) {
            return out;
        }
        Integer[] slotOrder = new Integer[slots.length];
        for (int i = 0; i < slots.length; i++) {
            slotOrder[i] = i;
        }
        // Index arrays are sorted instead of the points so that results still refer to the
        // original slot and engineer indices.
        Arrays.sort(slotOrder, Comparator.comparingDouble(
                i -> across(frame, shape, slots[i])));

        Integer[] engOrder = new Integer[n];
        for (int i = 0; i < n; i++) {
            engOrder[i] = i;
        }
        Arrays.sort(engOrder, Comparator.comparingDouble(
                i -> across(frame, shape, engineers[i])));

        int next = 0;
        // Stops when slots run out, and carried is read by the engineer's original index; negative
        // counts act as 0. If carried adds up to less than the slot count, the trailing slots stay
        // unassigned. Example: 5 slots and engineers carrying 2 then 4 give sorted slots 0–1 to
        // the first and 2–4 to the second.
        for (int rank = 0; rank < n && next < slotOrder.length; rank++) {
            int eng = engOrder[rank];
            int take = Math.min(Math.max(0, carried[eng]), slotOrder.length - next);
            List<Integer> run = new ArrayList<>(take);
            for (int k = 0; k < take; k++) {
                run.add(slotOrder[next++]);
            }
            out.set(eng, nearestFirst(engineers[eng], run, slots));
        }
        return out;
    }

    /**
     * On a ring, atan2(lateral, ahead) is moved from (-π, π] into [0, 2π), so the order starts at
     * the ahead axis and runs once around with no jump behind; other shapes sort by signed lateral
     * offset.
     */
    private static double across(FormationFrame frame, FormationShape shape, Vec3 p) {
        if (shape == FormationShape.RING) {
            double angle = Math.atan2(frame.lateral(p.f_82479_, p.f_82481_),
                    frame.ahead(p.f_82479_, p.f_82481_));
            return angle < 0.0 ? angle + 2 * Math.PI : angle;
        }
        return frame.lateral(p.f_82479_, p.f_82481_);
    }

    /** Lay from the near end so each slot is a short walk, not a transit of the whole line. */
    private static List<Integer> nearestFirst(Vec3 from, List<Integer> run, Vec3[] slots) {
        // Greedy nearest-neighbour walk: starting at the engineer, take the closest remaining slot
        // and continue from it. Only a strictly smaller distance replaces best, so ties keep the
        // earlier entry; the cost is quadratic in the run length.
        List<Integer> left = new ArrayList<>(run);
        List<Integer> out = new ArrayList<>(run.size());
        double x = from.f_82479_;
        double z = from.f_82481_;
        while (!left.isEmpty()) {
            int best = 0;
            double bestD = Double.MAX_VALUE;
            for (int i = 0; i < left.size(); i++) {
                Vec3 s = slots[left.get(i)];
                double d = (s.f_82479_ - x) * (s.f_82479_ - x) + (s.f_82481_ - z) * (s.f_82481_ - z);
                if (d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
            // best is an int, so this removes by position and returns the stored slot index.
            int idx = left.remove(best);
            out.add(idx);
            x = slots[idx].f_82479_;
            z = slots[idx].f_82481_;
        }
        return out;
    }

    /**
     * byId maps an id to the declaration position, so reordering constants changes saved or sent
     * ids: 3 is RING, while -1 or 9 fall back to AUTO.
     */
    public enum ShapeChoice {
        AUTO,
        LINE,
        WEDGE,
        RING,
        ECHELON_LEFT,
        ECHELON_RIGHT;

        public static ShapeChoice byId(int id) {
            ShapeChoice[] all = values();
            return id >= 0 && id < all.length ? all[id] : AUTO;
        }

        /**
         * Null only for AUTO, which lay reads as leaving the shape to autoShape.
         */
        @Nullable
        FormationShape shape() {
            return switch (this) {
                case AUTO -> null;
                case LINE -> FormationShape.LINE;
                case WEDGE -> FormationShape.WEDGE;
                case RING -> FormationShape.RING;
                case ECHELON_LEFT -> FormationShape.ECHELON_LEFT;
                case ECHELON_RIGHT -> FormationShape.ECHELON_RIGHT;
            };
        }
    }
}
