package com.ralreza.tacz_sewv.config;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Easy-mode switches and scalers, read by mixins, AI and compat. Easy mode is the common config
 * switch {@code balancing.easyMode}; the numbers come from {@link EasyTuning}.
 *
 * <p>The softening is per unit: PMC units are the players' side and are never softened, every
 * other SEM unit (RU, US) is. Outside easy mode, and before the config loads, every scaler
 * returns its input unchanged.
 */
public final class EasyMode {

    /** AT gunners a dismounting squad may field, and the chance for each one after the first. */
    private static final int MAX_AT_GUNNERS = 2;
    private static final int EASY_MAX_AT_GUNNERS = 1;
    private static final double SECOND_AT_GUNNER_CHANCE = 0.5;
    private static final double EASY_SECOND_AT_GUNNER_CHANCE = 0.0;

    private EasyMode() {}

    /** Whether easy mode is on; off while the common config is not loaded. */
    public static boolean enabled() {
        try {
            return SewvConfig.EASY_MODE.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    /** PMC units fight on the players' side. */
    public static boolean isFriendlySide(AbstractUnit unit) {
        return unit instanceof PmcUnitEntity;
    }

    /** Easy mode applies to this mob: a unit of a hostile side. */
    public static boolean softInfantry(Mob mob) {
        return mob instanceof AbstractUnit unit && !isFriendlySide(unit) && enabled();
    }

    /** A softened unit seeks cover twice as often. */
    public static boolean timid(AbstractUnit unit) {
        return softInfantry(unit);
    }

    /** A softened unit takes twice as long to acquire a target. */
    public static boolean softAim(AbstractUnit unit) {
        return softInfantry(unit);
    }

    /** Friendly PMC units get the sturdier max health. */
    public static boolean buffPmc() {
        return enabled();
    }

    /** Tripod heat-ray pulses hit hulls at plain strength instead of ×4. */
    public static boolean softTripodHeatRay() {
        return enabled();
    }

    /** RU/US crews of ywzj hulls are refuelled. */
    public static boolean factionInfiniteEnergy() {
        return enabled();
    }

    /** RU/US crews of ywzj hulls are issued ammo. */
    public static boolean factionInfiniteAmmo() {
        return enabled();
    }

    /** Crewed hulls only switch to targets they can see. */
    public static boolean vehicleTargetRequireLos() {
        return enabled();
    }

    /** SEM event cooldown, longer in easy mode so events come less often. */
    public static int eventCooldownTicks(int baseTicks) {
        return enabled() ? EasyTuning.scaleTicks(baseTicks, EasyTuning.EVENT_COOLDOWN_MULT) : baseTicks;
    }

    /**
     * Ticks an AI vehicle gunner waits after a shot on top of the weapon's own reload: none
     * normally, the hesitation floor for a softened unit.
     */
    public static int aiFireCooldownTicks(AbstractUnit unit) {
        return softInfantry(unit) ? EasyTuning.HESITATION_FLOOR_TICKS : 0;
    }

    /** Reload/cooldown of a crew-served weapon worked by this unit. */
    public static int crewServedTicks(AbstractUnit unit, int baseTicks) {
        return softInfantry(unit) ? EasyTuning.scaleTicks(baseTicks, EasyTuning.CREW_SERVED_RELOAD_MULT) : baseTicks;
    }

    /** Target scan radius of this unit; a softened unit sees a third less far. */
    public static double scanRadius(AbstractUnit unit, double baseRadius) {
        return softInfantry(unit) ? baseRadius * EasyTuning.SCAN_RADIUS_MULT : baseRadius;
    }

    /**
     * Suppression taken by a unit, or by a hull through its crew: more for the hostile side, less
     * for the players' side, unchanged for anything without a side.
     */
    public static float suppressionScale(Entity target) {
        if (!enabled()) return 1.0f;
        Boolean friendly = friendlySide(target);
        if (friendly == null) return 1.0f;
        return friendly ? EasyTuning.SUPPRESSION_FRIENDLY_MULT : EasyTuning.SUPPRESSION_HOSTILE_MULT;
    }

    /** Drive thrust of a hull driven by this entity. */
    public static float driveThrustMult(Entity driver) {
        return driver instanceof Mob mob && softInfantry(mob) ? EasyTuning.DRIVE_THRUST_MULT : 1.0f;
    }

    /** Turret traverse of a hull driven by this entity. */
    public static float turretTraverseMult(Entity driver) {
        return driver instanceof Mob mob && softInfantry(mob) ? EasyTuning.AI_TURRET_TRAVERSE_MULT : 1.0f;
    }

    public static int maxAtGunners() {
        return enabled() ? EASY_MAX_AT_GUNNERS : MAX_AT_GUNNERS;
    }

    public static double atSecondGunnerChance() {
        return enabled() ? EASY_SECOND_AT_GUNNER_CHANCE : SECOND_AT_GUNNER_CHANCE;
    }

    /**
     * True for the players' side (a player or a PMC unit), false for a hostile unit, null for
     * neither. A hull takes the side of its first passenger that has one.
     */
    static Boolean friendlySide(Entity entity) {
        if (entity instanceof Player) return Boolean.TRUE;
        if (entity instanceof AbstractUnit unit) return isFriendlySide(unit);
        for (Entity passenger : entity.m_20197_()) {
            if (passenger instanceof Player) return Boolean.TRUE;
            if (passenger instanceof AbstractUnit unit) return isFriendlySide(unit);
        }
        return null;
    }
}
