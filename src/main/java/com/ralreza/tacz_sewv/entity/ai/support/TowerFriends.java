package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.AutoAimableEntity;
import com.atsuishio.superbwarfare.world.saveddata.TDMSavedData;
import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Shared side logic for owned towers: who is an "ally" to the tower's owner.
 */
public final class TowerFriends {

    private TowerFriends() {}

    /**
     * Is this unit, outside TDM, on the tower owner's side?
     * {@code false} for anything that is not a unit, on the client, for units
     * in TDM, and for towers without a player or unit owner.
     */
    public static boolean spares(AutoAimableEntity tower, @Nullable Entity e) {
        // Side decisions are server-only; the client always answers "not spared".
        if (!(e instanceof AbstractUnit unit) || tower.m_9236_().m_5776_()) return false;
        // Units taking part in TDM are never spared.
        if (TDMSavedData.Companion.enabledTDM(unit)) return false;
        LivingEntity owner = tower.m_269323_();
        // A null UUID from getOwnerUUID just fails the equals and falls through to the allegiance
        // check.
        if (owner instanceof Player p) {
            // The owner's own units are always spared.
            if (unit instanceof PmcUnitEntity pmc
                    && p.m_20148_().equals(pmc.getOwnerUUID())) return true;
            // Every other ally via the player-side allegiance check.
            return VehicleTargeting.isOnPlayersSide(unit, p);
        }
        // Unit-controlled tower: the controlling unit's non-hostile side is spared.
        if (owner instanceof AbstractUnit ownerUnit) {
            return VehicleTargeting.isNonHostileIgnoringGameMode(ownerUnit, unit);
        }
        // Towers with no owner, or an owner of another kind, spare nobody.
        return false;
    }
}
