package com.ralreza.tacz_sewv.debug;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IAcquisition;
import com.ralreza.tacz_sewv.entity.ai.suppression.HullPressure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Debug view of nearby units: where each one sits (on foot or crewing a hull, with the hull's fire
 * pressure), its suppression, threat pressure and tactical state, its acquisition progress and its
 * current target.
 */
public final class PressureProbe {

    private static final double RADIUS = 48.0;
    private static final int MAX_LINES = 16;

    private PressureProbe() {}

    /** A header line, then one human-readable line per nearby living unit, nearest first, up to {@link #MAX_LINES}. */
    public static List<String> report(ServerLevel level, Vec3 at) {
        List<AbstractUnit> units = level.m_6443_(AbstractUnit.class,
                new AABB(at, at).m_82400_(RADIUS), LivingEntity::m_6084_);
        units.sort(Comparator.comparingDouble(u -> u.m_20238_(at)));

        List<String> out = new ArrayList<>();
        // The header counts every unit found, including those past MAX_LINES; the bracketed number
        // is how many lines follow. With 20 units: "20 units within 48 blocks (nearest 16):" and
        // then 16 lines.
        out.add(String.format(Locale.ROOT, "%d units within %.0f blocks (nearest %d):",
                units.size(), RADIUS, Math.min(units.size(), MAX_LINES)));
        for (int i = 0; i < units.size() && i < MAX_LINES; i++) {
            out.add(line(units.get(i), at));
        }
        return out;
    }

    private static String line(AbstractUnit u, Vec3 at) {
        String where = u.m_20202_() instanceof VehicleEntity hull
                ? String.format(Locale.ROOT, "crew(fire=%.2f)", HullPressure.read(hull, u.m_9236_().m_46467_()))
                : "foot";
        // Touch the methods defensively: if the unit class lacks one of these members at runtime,
        // report "n/a" instead of crashing the probe.
        String tactical;
        String press;
        String supp;
        try {
            supp = String.format(Locale.ROOT, "%.2f", u.getGenericSuppressionLevel());
            press = String.format(Locale.ROOT, "%.2f", u.getThreatPressure());
            tactical = String.valueOf(u.getTacticalCombatState());
        } catch (LinkageError e) {
            tactical = "n/a";
            press = "n/a";
            supp = "n/a";
        }
        // The cast is unguarded, so every AbstractUnit reaching this probe must implement
        // IAcquisition.
        IAcquisition acq = (IAcquisition) u;
        // Ticks still to wait. Zero or below prints "(ready)": ready at 1200 and now 1150 gives
        // "(50t)". A negative target id means no acquisition and prints "-".
        long left = acq.sewv$getAcqReadyAt() - u.m_9236_().m_46467_();
        String acquiring = acq.sewv$getAcqTargetId() < 0 ? "-"
                : "#" + acq.sewv$getAcqTargetId() + (left > 0 ? "(" + left + "t)" : "(ready)");
        return String.format(Locale.ROOT,
                "#%d %s %s %.0fm state=%s tac=%s supp=%s press=%s acq=%s target=%s",
                u.m_19879_(), u.m_6095_().m_147048_(), where, Math.sqrt(u.m_20238_(at)),
                u.getSoldierState(), tactical, supp, press, acquiring,
                u.m_5448_() == null ? "-" : u.m_5448_().m_6095_().m_147048_());
    }
}
