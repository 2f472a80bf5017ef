package com.ralreza.tacz_sewv.entity.ai.plane;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IHelicopterPilot;
import com.ralreza.tacz_sewv.entity.ai.core.HullFacts;
import com.ralreza.tacz_sewv.item.PlaneRole;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Pure role-vs-target verdict for plane pilots.
 */
public final class PlaneRoleFilter {
    public enum TargetClass { PLANE, OTHER }

    private PlaneRoleFilter() {}

    /** Whether {@code role} may engage a target of class {@code cls}. */
    public static boolean allows(PlaneRole role, TargetClass cls) {
        return role.allows(cls == TargetClass.PLANE);
    }

    /**
     * Is {@code target}'s root vehicle a plane hull? Classified by {@link HullFacts#isPlaneHull}.
     */
    public static TargetClass classify(Entity target) {
        // Uses the root vehicle, so anyone riding in or on a plane hull counts as a plane target.
        Entity root = target.m_20201_();
        if (root instanceof VehicleEntity hull && HullFacts.isPlaneHull(hull)) {
            return TargetClass.PLANE;
        }
        return TargetClass.OTHER;
    }

    /**
     * The role set on the pilot of {@code unit}'s plane hull, or {@code AUTO} for anyone else —
     * no vehicle, a pilot without a role, or a hull that is not a plane.
     */
    public static PlaneRole roleOf(@Nullable Entity unit) {
        if (unit != null && unit.m_20202_() instanceof VehicleEntity hull) {
            // The role comes from the hull's pilot, not from the unit itself, so every rider of
            // that hull shares it.
            if (hull.m_146895_() instanceof IHelicopterPilot pilot) {
                PlaneRole role = pilot.sewv$getPlaneRole();
                // A role left on a hull that is not a plane is ignored.
                return role != PlaneRole.AUTO && HullFacts.isPlaneHull(hull)
                        ? role : PlaneRole.AUTO;
            }
        }
        return PlaneRole.AUTO;
    }

    /** Should {@code unit} refuse {@code target}? */
    public static boolean rejects(@Nullable Entity unit, @Nullable LivingEntity target) {
        // A null target is never refused.
        if (target == null) return false;
        PlaneRole role = roleOf(unit);
        // An AUTO unit refuses nothing, whatever the target class.
        return role != PlaneRole.AUTO && !allows(role, classify(target));
    }
}
