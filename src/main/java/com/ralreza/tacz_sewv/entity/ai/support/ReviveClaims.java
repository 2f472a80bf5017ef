package com.ralreza.tacz_sewv.entity.ai.support;

import com.ralreza.tacz_sewv.bridge.IMedicTreat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/** One reviver per downed player: patient entity id to reviver entity id, and back. */
public final class ReviveClaims {
    private static final Map<Integer, Integer> BY_PATIENT = new HashMap<>();
    private static final Map<Integer, Integer> BY_REVIVER = new HashMap<>();

    private ReviveClaims() {}

    /** A live medic on foot that is not downed: a medic unit, or a PMC holding a medical kit. */
    public static boolean isEligibleReviver(PmcUnitEntity pmc) {
        if (!pmc.m_6084_() || pmc.m_20159_() || PmcDownedSupport.isDowned(pmc)) return false;
        return pmc instanceof IMedicTreat || SupportRole.of(pmc) == SupportRole.MEDIC;
    }

    /** Claims the patient for the reviver; false when another live reviver holds it. */
    public static boolean tryClaim(Level level, int patientId, int reviverId) {
        if (!isFreeOrMine(level, patientId, reviverId)) return false;
        // A reviver tends one patient at a time.
        Integer old = BY_REVIVER.put(reviverId, patientId);
        if (old != null && old != patientId) BY_PATIENT.remove(old, reviverId);
        BY_PATIENT.put(patientId, reviverId);
        return true;
    }

    /** True when nobody, the reviver itself, or a dead or vanished unit holds the patient. */
    public static boolean isFreeOrMine(Level level, int patientId, int reviverId) {
        Integer holder = BY_PATIENT.get(patientId);
        if (holder == null || holder == reviverId) return true;
        Entity e = level.m_6815_(holder);
        if (e != null && e.m_6084_()) return false;
        // A stale claim is dropped here.
        release(patientId, holder);
        return true;
    }

    public static boolean isMine(int patientId, int reviverId) {
        Integer holder = BY_PATIENT.get(patientId);
        return holder != null && holder == reviverId;
    }

    /** Drops the claim only when the reviver holds it. */
    public static void release(int patientId, int reviverId) {
        if (BY_PATIENT.remove(patientId, reviverId)) BY_REVIVER.remove(reviverId, patientId);
    }

    /** The patient the reviver has claimed, or -1 for none. */
    public static int patientOf(int reviverId) {
        Integer p = BY_REVIVER.get(reviverId);
        return p == null ? -1 : p;
    }
}
