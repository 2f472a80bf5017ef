package com.ralreza.tacz_sewv.entity.ai.command;

import com.ralreza.tacz_sewv.entity.ai.formation.FormationFrame;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationGeometry;
import com.ralreza.tacz_sewv.entity.ai.formation.FormationTemplates;
import com.ralreza.tacz_sewv.entity.ai.formation.SlotMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * Lays squad role assignments out in formation slots.
 *
 * <p>Assignments that share a role, flank side and destination form one
 * group; each group gets slots from its {@link FormationTemplates} template,
 * and units are matched to slots with {@link SlotMatcher}.</p>
 */
final class PlayFormations {

    /**
     * Bonus for keeping a unit in its previous slot, as a multiple of the
     * squared slot spacing.
     */
    static final double STICKINESS = 1.0;

    private PlayFormations() {}

    /**
     * Rewrites the slot and destination of laid-out roles; everything else
     * passes through untouched.
     *
     * @param play      the committed play, for the template lookup; may be null
     * @param prev      roles produced last time, used to keep units in their
     *                  previous slots. Null on first pick
     */
    static Roles lay(@Nullable PlayId play, BattleField bf, Roles roles, @Nullable Roles prev,
                     GroupSnapshot g, FormationTemplates templates, double scale) {
        if (roles == null) {
            return null;
        }
        // unitId -> snapshot index, for positions
        Map<Integer, Integer> index = new HashMap<>();
        // If a member id repeats, its last index wins.
        for (int i = 0; i < g.memberIds.length; i++) {
            index.put(g.memberIds[i], i);
        }
        Map<Integer, Assignment> prevByUnit = new HashMap<>();
        if (prev != null) {
            for (Assignment p : prev.assignments) {
                prevByUnit.put(p.unitId, p);
            }
        }

        // Group assignments by (role, flank side, destination)
        Map<String, List<Integer>> groups = new LinkedHashMap<>();
        Assignment[] in = roles.assignments;
        for (int i = 0; i < in.length; i++) {
            Assignment a = in[i];
            // Non-finite destinations are skipped here, so NaN never reaches a group key or a
            // frame.
            if (!laid(a.role) || !Double.isFinite(a.destX) || !Double.isFinite(a.destZ)) {
                continue;
            }
            if (!index.containsKey(a.unitId)) {
                // Units missing from the snapshot have no position and get no slot
                continue;
            }
            // Destinations are keyed by their exact bits, so only identical coordinates share a
            // group. 0.0 and -0.0 land in different groups.
            String key = a.role + "/" + a.flankSide + "/"
                    + Double.doubleToLongBits(a.destX) + "/" + Double.doubleToLongBits(a.destZ);
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(i);
        }
        // Nothing to lay returns the same Roles instance, not a copy.
        if (groups.isEmpty()) {
            return roles;
        }
        // Unlaid entries pass through by sharing the clone, and in stays unmodified for reads
        // while out is written.
        Assignment[] out = in.clone();

        for (List<Integer> entryIdx : groups.values()) {
            layOne(play, bf, in, out, entryIdx, index, prevByUnit, g, templates, scale);
        }
        return new Roles(out);
    }

    private static void layOne(@Nullable PlayId play, BattleField bf,
                               Assignment[] in, Assignment[] out, List<Integer> entryIdx,
                               Map<Integer, Integer> index, Map<Integer, Assignment> prevByUnit,
                               GroupSnapshot g, FormationTemplates templates, double scale) {
        // Ascending unit id gives a deterministic member order
        entryIdx.sort((p, q) -> Integer.compare(in[p].unitId, in[q].unitId));

        // Every entry in a group shares role, flank side and destination, so the first one stands
        // for all of them.
        Assignment head = in[entryIdx.get(0)];
        FormationTemplates.Template t = templates.lookup(play == null ? null : play.key,
                roleKey(head.role, head.flankSide));
        FormationFrame frame = frame(bf, head.destX, head.destZ, t.facing());
        if (frame == null) {
            // No usable facing: members keep their assignments unchanged
            return;
        }
        int n = entryIdx.size();
        Vec3[] slots = FormationGeometry.slots(frame, t.spec(n, scale), n);
        double[] memberX = new double[n];
        double[] memberZ = new double[n];
        double[] slotX = new double[n];
        double[] slotZ = new double[n];
        int[] prevSlot = new int[n];
        for (int j = 0; j < n; j++) {
            Assignment a = in[entryIdx.get(j)];
            int s = index.get(a.unitId);
            memberX[j] = g.x[s];
            memberZ[j] = g.z[s];
            slotX[j] = slots[j].f_82479_;
            slotZ[j] = slots[j].f_82481_;
            // The previous slot counts only if the unit had the same role and
            // flank side and that slot still exists in this shape
            Assignment p = prevByUnit.get(a.unitId);
            // p.slot < n drops a slot index that a shrunken group no longer has.
            prevSlot[j] = (p != null && p.role == a.role && p.flankSide == a.flankSide && p.slot < n)
                    ? p.slot : -1;
        }

        // The bonus is in squared distance. For example, spacing 2 at scale 1.5 gives 3, so the
        // bonus is 9.
        double spacing = t.spacing() * scale;
        int[] result = SlotMatcher.match(memberX, memberZ, slotX, slotZ, prevSlot,
                STICKINESS * spacing * spacing);

        for (int j = 0; j < n; j++) {
            int i = entryIdx.get(j);
            int s = result[j];
            // result[j] indexes the slot arrays. Every member gets the frame's facing.
            out[i] = in[i].withSlot(s, slotX[s], slotZ[s], frame.fx(), frame.fz());
        }
    }

    /** Null when neither the battle axis nor the enemy direction is usable. */
    @Nullable
    private static FormationFrame frame(BattleField bf, double cx, double cz, FormationTemplates.Facing facing) {
        // The axis only needs a non-zero length. The enemy must be more than 0.001 away, or the
        // direction is too unstable to face.
        boolean haveAxis = bf.axisX * bf.axisX + bf.axisZ * bf.axisZ > 1e-12;
        double toEnemyX = bf.enemyCentroidX - cx;
        double toEnemyZ = bf.enemyCentroidZ - cz;
        boolean haveEnemy = toEnemyX * toEnemyX + toEnemyZ * toEnemyZ > 1e-6;

        if (facing == FormationTemplates.Facing.ENEMY && haveEnemy) {
            return FormationFrame.facing(cx, 0, cz, toEnemyX, toEnemyZ);
        }
        if (haveAxis) {
            return FormationFrame.ofBattleAxis(cx, 0, cz, bf.axisX, bf.axisZ);
        }
        // axis degenerate: face the enemy instead of dropping the formation
        return haveEnemy ? FormationFrame.facing(cx, 0, cz, toEnemyX, toEnemyZ) : null;
    }

    /** Idle holds and idle travel are not laid out. */
    private static boolean laid(Assignment.Role role) {
        return role != Assignment.Role.IDLE_HOLD && role != Assignment.Role.IDLE_TRAVEL;
    }

    /** "FLANK" + LEFT -> "flank_left". Null side -> bare role. */
    static String roleKey(Assignment.Role role, @Nullable Assignment.FlankSide side) {
        // Locale.ROOT keeps the key the same under locales with special case rules.
        String k = role.name().toLowerCase(Locale.ROOT);
        return side == null ? k : k + "_" + side.name().toLowerCase(Locale.ROOT);
    }
}
