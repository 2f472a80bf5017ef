package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;
import com.ralreza.tacz_sewv.invasion.InvasionTags;
import com.ralreza.tacz_sewv.spawn.TankSpawner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Contact reports shared between the units of one side. A unit reports a hostile it heard or saw;
 * the report is its own contact and, for every other unit of its side, a {@link Source#RELAYED}
 * one. Reports expire after {@link #TTL_TICKS}.
 */
public final class ContactBoard {

    /** How a unit knows of a contact. */
    public enum Source {
        /** The unit heard the contact fire. */
        HEARD,
        /** The unit saw the contact. */
        SIGHTED,
        /** Another unit of the side reported it. */
        RELAYED
    }

    /** Ticks a report stays on the board. */
    static final long TTL_TICKS = 200;
    /** Reports kept per side; the oldest goes first. */
    static final int MAX_PER_SIDE = 64;

    private record Report(int contactId, UUID contactUuid, int reporterId, Source source,
                          ResourceKey<Level> dimension, long time) {}

    /** Side key -> contact uuid -> latest report, in insertion order. */
    private static final Map<String, LinkedHashMap<UUID, Report>> BOARD = new HashMap<>();

    private ContactBoard() {}

    /** Puts {@code contact} on the board of the reporter's side (HEARD or SIGHTED). */
    public static synchronized void report(AbstractUnit reporter, LivingEntity contact, Source source) {
        if (source == Source.RELAYED || contact == reporter) return;
        Level level = reporter.m_9236_();
        LinkedHashMap<UUID, Report> side = BOARD.computeIfAbsent(sideOf(reporter), k -> new LinkedHashMap<>());
        // Re-inserting moves the contact to the newest end.
        side.remove(contact.m_20148_());
        side.put(contact.m_20148_(), new Report(contact.m_19879_(), contact.m_20148_(), reporter.m_19879_(),
                source, level.m_46472_(), level.m_46467_()));
        while (side.size() > MAX_PER_SIDE) {
            Iterator<UUID> it = side.keySet().iterator();
            it.next();
            it.remove();
        }
    }

    /**
     * Live contacts the unit knows of by {@code source}: for {@link Source#RELAYED}, those other
     * units of its side reported; otherwise those it reported itself that way.
     */
    public static synchronized Iterable<? extends LivingEntity> contactsFor(AbstractUnit unit, Source source) {
        LinkedHashMap<UUID, Report> side = BOARD.get(sideOf(unit));
        if (side == null) return List.of();
        Level level = unit.m_9236_();
        long now = level.m_46467_();
        List<LivingEntity> out = new ArrayList<>();
        for (Iterator<Report> it = side.values().iterator(); it.hasNext(); ) {
            Report r = it.next();
            // Game time going backwards also drops a report.
            if (now - r.time() > TTL_TICKS || now < r.time()) {
                it.remove();
                continue;
            }
            if (r.dimension() != level.m_46472_()) continue;
            boolean own = r.reporterId() == unit.m_19879_();
            if (source == Source.RELAYED ? own : (!own || r.source() != source)) continue;
            Entity e = level.m_6815_(r.contactId());
            if (e instanceof LivingEntity living && living.m_20148_().equals(r.contactUuid()) && living.m_6084_()) {
                out.add(living);
            }
        }
        if (side.isEmpty()) BOARD.remove(sideOf(unit));
        return out;
    }

    /** The side a unit reports to: its invasion team, else a PMC's owner, else its faction. */
    private static String sideOf(AbstractUnit unit) {
        String team = unit.getPersistentData().m_128461_(InvasionTags.TEAM);
        if (team != null && !team.isEmpty()) return "team:" + team;
        if (unit instanceof PmcUnitEntity pmc) {
            return "pmc:" + (pmc.getOwnerUUID() == null ? "none" : pmc.getOwnerUUID());
        }
        TankSpawner.TankFaction f = VehicleTargeting.factionOf(unit);
        return f != null ? "faction:" + f.name() : "class:" + unit.getClass().getName();
    }
}
