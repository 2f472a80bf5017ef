package com.ralreza.tacz_sewv.entity.ai.core;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the crewed vehicle hull behind an entity or projectile, so that shots between
 * entities on the same crewed hull can be recognised as friendly fire.
 */
public final class ProjectileOwners {
    private ProjectileOwners() {}

    /**
     * A crewed hull, or {@code null}.
     * <p>
     * A projectile is resolved to its owner first. The hull is the entity itself if it is a
     * {@link VehicleEntity}, otherwise the vehicle it rides. It counts as crewed when at least one
     * passenger is an {@link AbstractUnit}; "crewed" means {@link AbstractUnit}, not {@code Player}.
     */
    @Nullable
    public static VehicleEntity crewedHull(@Nullable Entity attacker) {
        if (attacker == null) return null;
        // An unowned projectile resolves to null below.
        if (attacker instanceof Projectile projectile) attacker = projectile.m_19749_();
        if (attacker == null) return null;

        Entity root = attacker instanceof VehicleEntity v ? v : attacker.m_20201_();
        if (!(root instanceof VehicleEntity hull)) return null;

        // Players alone do not make a hull crewed; at least one AbstractUnit passenger is needed.
        for (Entity passenger : hull.m_20197_()) {
            if (passenger instanceof AbstractUnit) return hull;
        }
        return null;
    }

    /** Both resolve to the same crewed hull — a shot between them is friendly fire. */
    public static boolean sameCrewedHull(@Nullable Entity a, @Nullable Entity b) {
        VehicleEntity ha = crewedHull(a);
        // Two entities with no crewed hull are never treated as the same. b is resolved only when
        // a has a hull.
        return ha != null && ha == crewedHull(b);
    }
}
