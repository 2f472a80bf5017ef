/*
 * Builds a text diagnosis of vehicle gunnery from the decisions SeatWeaponPicker last recorded.
 * report gathers hulls near a point and sorts them by distance. For each seat held by a unit it
 * writes one summary line, then a line listing the weapon options that decision weighed. tag
 * condenses the same decision for a single seat into a short string.
 */
package com.ralreza.tacz_sewv.debug;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.FireCommand;
import com.ralreza.tacz_sewv.entity.ai.core.gunnery.SeatWeaponPicker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Gunnery diagnosis: {@link #report} lists every crewed hull within
 * {@value #RADIUS} blocks (nearest first, at most {@value #MAX_HULLS}) and the
 * last weapon decision recorded for each unit-occupied seat, with the options
 * that were considered.
 */
public final class GunneryProbe {

    private static final double RADIUS = 96.0;
    private static final int MAX_HULLS = 8;

    private GunneryProbe() {}

    public static List<String> report(ServerLevel level, Vec3 at) {
        // The search box is a cube grown by RADIUS on each axis, so hulls in its corners, farther
        // than RADIUS blocks, are still included. The predicate keeps only hulls whose m_146895_
        // passenger is an AbstractUnit.
        List<VehicleEntity> hulls = level.m_6443_(VehicleEntity.class,
                new AABB(at, at).m_82400_(RADIUS),
                h -> h.m_146895_() instanceof AbstractUnit);
        hulls.sort(Comparator.comparingDouble(h -> h.m_20238_(at)));

        List<String> out = new ArrayList<>();
        // The header counts every matched hull, including those past MAX_HULLS that get no lines
        // below.
        out.add(String.format(Locale.ROOT, "%d crewed hulls within %.0f blocks:", hulls.size(), RADIUS));
        long now = level.m_46467_();
        for (int i = 0; i < hulls.size() && i < MAX_HULLS; i++) {
            VehicleEntity hull = hulls.get(i);
            for (Entity rider : hull.m_20197_()) {
                if (!(rider instanceof AbstractUnit)) continue;
                int seat = hull.getSeatIndex(rider);
                SeatWeaponPicker.Decision d = SeatWeaponPicker.last(hull, seat);
                if (d == null) {
                    continue; // no decision recorded for this seat
                }
                // Age is the difference in game time, so a decision made at tick 1000 and read at
                // tick 1060 shows (60t ago). A NaN MG fraction and a missing pick both print as a
                // dash.
                out.add(String.format(Locale.ROOT,
                        "%s#%d seat %d vs %s: %s mg=%s %s %s (%dt ago)",
                        hull.m_6095_().m_147048_(), hull.m_19879_(), seat,
                        d.target(), d.cls(),
                        Double.isNaN(d.mgFraction()) ? "-" : String.format(Locale.ROOT, "%.2f", d.mgFraction()),
                        d.stepName(),
                        d.pick() == null ? "-" : d.pick().option().round().shortAmmo(),
                        now - d.gameTime()));
                // Each option prints as slot:ammo[kind], with ",in" added when chambered and
                // ",why" when a reason exists. Slot 2, chambered, with reason R gives
                // 2:ammo[kind,in,R] followed by a space.
                StringBuilder opts = new StringBuilder("  ");
                for (FireCommand.Option o : d.options()) {
                    opts.append(o.round().slot()).append(':').append(o.round().shortAmmo())
                            .append('[').append(o.round().kind());
                    if (o.chambered()) opts.append(",in");
                    if (o.why() != null) opts.append(',').append(o.why());
                    opts.append("] ");
                }
                out.add(opts.toString());
            }
        }
        return out;
    }

    /** Compact tag {@code class:ammo:step}, or {@code -} when no decision exists. */
    public static String tag(VehicleEntity hull, int seat) {
        SeatWeaponPicker.Decision d = SeatWeaponPicker.last(hull, seat);
        if (d == null) return "-";
        return d.cls() + ":" + (d.pick() == null ? "-" : d.pick().option().round().shortAmmo())
                + ":" + d.stepName();
    }
}
