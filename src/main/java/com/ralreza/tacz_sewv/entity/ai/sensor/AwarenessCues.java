package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;

import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Gunfire awareness: a shot is heard by the units around the shooter. Every unit hostile to the
 * shooter that is not busy with a live target turns to look at it and reports it on the
 * {@link ContactBoard} as {@link ContactBoard.Source#HEARD}, which relays it to the unit's side.
 * One shooter raises cues at most once per {@link #CUE_INTERVAL_TICKS}.
 */
public final class AwarenessCues {

    /** Radius (blocks) a shot is heard in. */
    static final double HEARING_RADIUS = 48.0;
    /** Vertical reach (blocks) of the hearing radius, up and down. */
    static final double HEARING_HEIGHT = 24.0;
    /** Minimum ticks between two cues of one shooter (an automatic weapon fires every tick). */
    static final long CUE_INTERVAL_TICKS = 10;

    /** Game time of each shooter's last cue, keyed by entity id. */
    private static final Int2LongOpenHashMap LAST_CUE = new Int2LongOpenHashMap();
    private static long nextPrune = Long.MIN_VALUE;

    private AwarenessCues() {}

    /** Registers one TaCZ shot by {@code shooter}. */
    public static void registerTaczFire(ServerLevel level, LivingEntity shooter) {
        long now = level.m_46467_();
        synchronized (LAST_CUE) {
            long last = LAST_CUE.getOrDefault(shooter.m_19879_(), Long.MIN_VALUE);
            if (last != Long.MIN_VALUE && now - last < CUE_INTERVAL_TICKS && now >= last) return;
            LAST_CUE.put(shooter.m_19879_(), now);
            if (now >= nextPrune) {
                nextPrune = now + 600;
                ObjectIterator<Int2LongMap.Entry> it = LAST_CUE.int2LongEntrySet().fastIterator();
                while (it.hasNext()) if (now - it.next().getLongValue() > CUE_INTERVAL_TICKS) it.remove();
            }
        }
        for (AbstractUnit unit : listeners(level, shooter)) {
            if (unit == shooter || !unit.m_6084_()) continue;
            // Friends and neutrals don't react to the shot.
            if (VehicleTargeting.isNonHostile(unit, shooter)) continue;
            ContactBoard.report(unit, shooter, ContactBoard.Source.HEARD);
            LivingEntity current = unit.m_5448_();
            // A unit already fighting keeps its eyes on its own target.
            if (current != null && current.m_6084_()) continue;
            unit.m_21563_().m_24960_(shooter, 30.0f, 30.0f);
        }
    }

    /** Units within the hearing radius (circle) and height band of the shooter. */
    private static List<AbstractUnit> listeners(ServerLevel level, LivingEntity shooter) {
        double x = shooter.m_20185_();
        double y = shooter.m_20186_();
        double z = shooter.m_20189_();
        double r2 = HEARING_RADIUS * HEARING_RADIUS;
        List<AbstractUnit> out = new ArrayList<>();
        CombatantIndex.Snapshot snap = CombatantIndex.snapshot(level);
        if (snap == null) {
            for (AbstractUnit u : level.m_6443_(AbstractUnit.class,
                    new AABB(x - HEARING_RADIUS, y - HEARING_HEIGHT, z - HEARING_RADIUS,
                            x + HEARING_RADIUS, y + HEARING_HEIGHT, z + HEARING_RADIUS), u -> true)) {
                double dx = u.m_20185_() - x;
                double dz = u.m_20189_() - z;
                if (dx * dx + dz * dz <= r2) out.add(u);
            }
            return out;
        }
        for (CombatantIndex.Entry e : snap.query(x, z, HEARING_RADIUS, y - HEARING_HEIGHT, y + HEARING_HEIGHT)) {
            double dx = e.x - x;
            double dz = e.z - z;
            if (e.living instanceof AbstractUnit u && dx * dx + dz * dz <= r2) out.add(u);
        }
        return out;
    }
}
