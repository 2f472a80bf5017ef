package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Per-level spatial index of combatants (players, SEM units, monsters) and crewed hulls (SBW hulls
 * that are not wrecks, and any other ridden non-creature), built once per game tick on first use
 * and shared by every query of that tick.
 *
 * <p>Combatants sit in a 16-block X/Z grid for {@link Snapshot#query}; hulls are kept in a flat
 * list ({@link Snapshot#hulls}) with their crewman as the entry's living and the hull's position.
 */
public final class CombatantIndex {

    /** Grid cell edge in blocks. */
    private static final int CELL = 16;

    /** Weak keys let an unloaded level's snapshot be dropped. */
    private static final Map<Level, Snapshot> SNAPSHOTS = new WeakHashMap<>();

    private CombatantIndex() {}

    /** One indexed entity and where it stood when the snapshot was built. */
    public static final class Entry {
        public final LivingEntity living;
        public final double x;
        public final double y;
        public final double z;

        Entry(LivingEntity living, double x, double y, double z) {
            this.living = living;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /** The index of one level at one game tick. */
    public static final class Snapshot {
        final long tick;
        private final Long2ObjectOpenHashMap<List<Entry>> cells = new Long2ObjectOpenHashMap<>();
        private final List<Entry> hulls = new ArrayList<>();

        Snapshot(long tick) {
            this.tick = tick;
        }

        /**
         * Combatants inside the square of half-edge {@code r} around ({@code x}, {@code z}) whose
         * Y lies in [{@code minY}, {@code maxY}].
         */
        public List<Entry> query(double x, double z, double r, double minY, double maxY) {
            List<Entry> out = new ArrayList<>();
            if (!(r >= 0)) return out;
            int cx0 = cell(x - r);
            int cx1 = cell(x + r);
            int cz0 = cell(z - r);
            int cz1 = cell(z + r);
            // A square wider than the occupied cells is answered by scanning those cells instead.
            if (((long) cx1 - cx0 + 1) * ((long) cz1 - cz0 + 1) > cells.size()) {
                for (List<Entry> list : cells.values()) collect(list, out, x, z, r, minY, maxY);
                return out;
            }
            for (int cx = cx0; cx <= cx1; cx++) {
                for (int cz = cz0; cz <= cz1; cz++) {
                    List<Entry> list = cells.get(key(cx, cz));
                    if (list != null) collect(list, out, x, z, r, minY, maxY);
                }
            }
            return out;
        }

        private static void collect(List<Entry> list, List<Entry> out, double x, double z, double r,
                                    double minY, double maxY) {
            for (Entry e : list) {
                if (Math.abs(e.x - x) <= r && Math.abs(e.z - z) <= r && e.y >= minY && e.y <= maxY) {
                    out.add(e);
                }
            }
        }

        /** Every crewed hull of the level, unfiltered by position. */
        public Iterable<Entry> hulls() {
            return Collections.unmodifiableList(hulls);
        }

        void add(Entry e) {
            cells.computeIfAbsent(key(cell(e.x), cell(e.z)), k -> new ArrayList<>()).add(e);
        }
    }

    /**
     * The snapshot of {@code level} for its current game tick, built on first call in the tick;
     * null on a client level.
     */
    @Nullable
    public static Snapshot snapshot(Level level) {
        if (!(level instanceof ServerLevel server)) return null;
        long now = server.m_46467_();
        synchronized (SNAPSHOTS) {
            Snapshot s = SNAPSHOTS.get(level);
            if (s == null || s.tick != now) {
                s = build(server, now);
                SNAPSHOTS.put(level, s);
            }
            return s;
        }
    }

    private static Snapshot build(ServerLevel level, long now) {
        Snapshot s = new Snapshot(now);
        for (Entity e : level.m_8583_()) {
            if (e.m_213877_()) continue;
            if (e instanceof LivingEntity living) {
                if (isCombatant(living)) s.add(new Entry(living, e.m_20185_(), e.m_20186_(), e.m_20189_()));
            } else if (!e.m_20197_().isEmpty() && !(e instanceof VehicleEntity v && v.isWreck())) {
                // Any ridden non-creature counts as a hull: SBW hulls, and other mods' vehicles too.
                LivingEntity crew = crewOf(e);
                if (crew != null) s.hulls.add(new Entry(crew, e.m_20185_(), e.m_20186_(), e.m_20189_()));
            }
        }
        return s;
    }

    /** Live players (not spectators), SEM units and monsters. */
    private static boolean isCombatant(LivingEntity e) {
        if (!e.m_6084_()) return false;
        if (e instanceof Player p) return !p.m_5833_();
        return e instanceof AbstractUnit || e instanceof Enemy;
    }

    /** The hull's controlling passenger when it is a combatant, else its first combatant passenger. */
    @Nullable
    private static LivingEntity crewOf(Entity hull) {
        if (hull.m_146895_() instanceof LivingEntity driver && isCombatant(driver)) return driver;
        for (Entity p : hull.m_20197_()) {
            if (p instanceof LivingEntity l && isCombatant(l)) return l;
        }
        return null;
    }

    private static int cell(double v) {
        return (int) Math.floor(v / CELL);
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }
}
