package com.ralreza.tacz_sewv.command.quick.scavenge;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.compat.OpenPacCompat;
import com.ralreza.tacz_sewv.crew.VehicleAccessLive;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;

/**
 * Checks a scavenger must pass before taking from a source: OpenPAC claim land first, with extra
 * checks for vehicles and mines.
 */
final class ScavengeAccess {
    private ScavengeAccess() {}

    /** Unclaimed land and the issuer's own or allied claims are fair hunting ground. */
    static boolean claimAllows(final ServerLevel level, final BlockPos pos, final UUID issuer) {
        UUID owner = OpenPacCompat.claimOwnerId(level, pos);
        // A null owner means unclaimed land.
        return owner == null || owner.equals(issuer)
            || OpenPacCompat.allied(level.m_7654_(), owner, issuer);
    }

    /**
     * Claim land first; a locked hull opens only for its last driver; the vehicle ownership check
     * decides the rest.
     */
    static boolean hullAllows(final ServerLevel level, final VehicleEntity hull, final UUID issuer) {
        if (!claimAllows(level, hull.m_20183_(), issuer)) {
            return false;
        }
        // The last driver is held as a string, so the issuer's string form is compared. A locked
        // hull with no last driver is refused.
        if (hull.getLocked() && !issuer.toString().equals(hull.getLastDriverUUID())) {
            return false;
        }
        // Passing the claim and lock checks still needs stampOwnedBy to agree.
        return VehicleAccessLive.stampOwnedBy(hull, issuer);
    }

    /**
     * Mines are open to the same side only. Ownerless mines are fair game (claim land still applies).
     */
    static boolean mineAllows(final ServerLevel level, final Entity mine, final UUID issuer) {
        if (!claimAllows(level, mine.m_20183_(), issuer)) {
            return false;
        }
        // Mines that aren't OwnableEntity, or have no owner, pass a null owner, which sameSide
        // allows.
        UUID owner = mine instanceof OwnableEntity ownable ? ownable.m_21805_() : null;
        return sameSide(level, owner, issuer);
    }

    private static boolean sameSide(final ServerLevel level, @Nullable final UUID owner, final UUID issuer) {
        return owner == null || owner.equals(issuer)
            || OpenPacCompat.allied(level.m_7654_(), owner, issuer);
    }
}
