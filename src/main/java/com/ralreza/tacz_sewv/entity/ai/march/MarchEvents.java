package com.ralreza.tacz_sewv.entity.ai.march;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.crew.CrewFacts;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * The server side of marches: each level tick evaluates that level's marches
 * ({@link MarchRegistry#tick}); once a second the idle drivers of travelling factions are grouped
 * by {@link IdleMarches#groupRadius} and their hold clocks kept ({@link IdleMarches}), and a group that has
 * held long enough sets out as a travel column. Marches and clocks go when the server stops.
 */
@Mod.EventBusSubscriber(modid = "tacz_sewv")
public final class MarchEvents {

    /** Ticks between idle-group scans. */
    static final long SCAN_TICKS = 20L;

    private MarchEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        MarchRegistry.tick(level, now);
        if (now % SCAN_TICKS == 0L) {
            formIdle(level, now);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Both key their state by runtime entity ids, which mean nothing on the next start.
        MarchRegistry.clear();
        IdleMarches.clear();
    }

    /**
     * Groups the idle ground drivers of each travelling faction, notes their holds, and forms a
     * column for each group that is ready. A refused column counts as a stall, so the group backs
     * off before it tries again.
     */
    private static void formIdle(ServerLevel level, long now) {
        Map<CrewFacts.Faction, List<AbstractUnit>> idle = new EnumMap<>(CrewFacts.Faction.class);
        Set<Integer> seen = new HashSet<>();
        for (AbstractUnit u : level.m_143280_(EntityTypeTest.m_156916_(AbstractUnit.class), IdleMarches::drives)) {
            CrewFacts.Faction faction = CrewFacts.factionOfCrew(u);
            if (faction == null || !IdleMarches.factionTravels(faction) || !idle(u)) continue;
            idle.computeIfAbsent(faction, f -> new ArrayList<>()).add(u);
            seen.add(u.m_19879_());
        }
        // A driver that is busy, gone or marching this scan starts a fresh hold next time.
        IdleMarches.retain(level, seen);
        for (Map.Entry<CrewFacts.Faction, List<AbstractUnit>> e : idle.entrySet()) {
            for (List<AbstractUnit> group : groups(e.getValue(), IdleMarches.groupRadius())) {
                int[] ids = new int[group.size()];
                for (int i = 0; i < ids.length; i++) ids[i] = group.get(i).m_19879_();
                IdleMarches.note(level, ids, now);
                if (IdleMarches.ready(level, ids, now)
                        && IdleMarches.form(level, group, e.getKey(), now) == null) {
                    // The refused heading is chosen inside form, so no bearing is remembered.
                    IdleMarches.noteStall(level, ids, Double.NaN, now);
                }
            }
        }
    }

    /** A ground driver with no target, no standing order and no march. */
    private static boolean idle(AbstractUnit u) {
        return u.m_20202_() instanceof VehicleEntity hull && HullFacts.isGroundMobileHull(hull)
                && u.m_5448_() == null && !VehicleTargeting.underStandingOrder(u)
                && !MarchRegistry.isMarching(u.m_19879_());
    }

    /**
     * Chains drivers whose hulls stand within {@code r} of a hull already in the group; each group
     * lists its drivers by entity id, lowest (the leader) first.
     */
    private static List<List<AbstractUnit>> groups(List<AbstractUnit> drivers, double r) {
        List<AbstractUnit> left = new ArrayList<>(drivers);
        left.sort(Comparator.comparingInt(Entity::m_19879_));
        List<List<AbstractUnit>> out = new ArrayList<>();
        while (!left.isEmpty()) {
            List<AbstractUnit> group = new ArrayList<>();
            group.add(left.remove(0));
            for (int k = 0; k < group.size(); k++) {
                Entity hull = group.get(k).m_20202_();
                for (int j = 0; j < left.size(); j++) {
                    if (hull.m_20280_(left.get(j).m_20202_()) <= r * r) group.add(left.remove(j--));
                }
            }
            group.sort(Comparator.comparingInt(Entity::m_19879_));
            out.add(group);
        }
        return out;
    }
}
