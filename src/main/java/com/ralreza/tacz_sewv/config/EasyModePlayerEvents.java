package com.ralreza.tacz_sewv.config;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Easy-mode rules that shield players: hulls on the players' side take less damage from hostile
 * units, and hostile units spare freshly (re)spawned players and prefer other targets.
 */
public final class EasyModePlayerEvents {

    private EasyModePlayerEvents() {}

    /**
     * Damage for {@code hull}: scaled by {@link EasyTuning#FRIENDLY_HULL_DAMAGE_MULT} when the hull
     * carries a player or a PMC unit and the hit comes from a softened unit (or a hull it
     * drives); unchanged otherwise.
     */
    public static float scaleHullDamage(VehicleEntity hull, DamageSource source, float amount) {
        if (amount <= 0.0f || !EasyMode.enabled()) return amount;
        if (!Boolean.TRUE.equals(EasyMode.friendlySide(hull))) return amount;
        Entity attacker = source.m_7639_();
        // A hit credited to a hull counts as its driver's.
        if (attacker instanceof VehicleEntity shooterHull) attacker = shooterHull.m_146895_();
        if (!(attacker instanceof Mob mob) || !EasyMode.softInfantry(mob)) return amount;
        return amount * EasyTuning.FRIENDLY_HULL_DAMAGE_MULT;
    }

    /** A softened unit leaves a player alone for {@link EasyTuning#RESPAWN_GRACE_TICKS} after (re)spawn. */
    public static boolean refusesPlayer(AbstractUnit unit, Player player) {
        // A respawned player is a new entity, so its tick count restarts at 0.
        return player.f_19797_ < EasyTuning.RESPAWN_GRACE_TICKS && EasyMode.softInfantry(unit);
    }

    /** Moves players behind every other candidate of a softened unit, keeping the order otherwise. */
    public static void preferNonPlayers(AbstractUnit unit, List<LivingEntity> candidates) {
        if (candidates.size() < 2 || !EasyMode.softInfantry(unit)) return;
        // List.sort is stable, so each group keeps its order.
        candidates.sort(Comparator.comparingInt(e -> e instanceof Player ? 1 : 0));
    }
}
