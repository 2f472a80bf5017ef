package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.ralreza.tacz_sewv.entity.ai.core.VehicleTargeting;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.PmcUnitEntity;

/**
 * Position of the nearest hostile around a point, taken from the CombatantIndex snapshot
 * (combatants plus hulls) and, if that finds nothing, from ContactBoard-relayed contacts.
 * Only a position is returned; no entity reference is kept.
 */
public final class ThreatBearing {
	private ThreatBearing() {}

	/**
	 * @return the nearest threat position within {@code radius} of {@code from},
	 *         or null if there is none.
	 */
	@Nullable
	public static Vec3 nearest(ServerLevel level, AbstractUnit perspective, Vec3 from, double radius) {
		Vec3 best = null;
		// Distances are compared squared against radius², so only points strictly inside the
		// radius can win.
		double bestD = radius * radius;
		// The snapshot may be null; then only relayed contacts are checked.
		CombatantIndex.Snapshot snap = CombatantIndex.snapshot(level);
		if (snap != null) {
			for (CombatantIndex.Entry e : snap.query(from.f_82479_, from.f_82481_, radius,
					level.m_141937_(), level.m_151558_())) {
				if (!hostile(perspective, e.living)) continue;
				double d = from.m_82531_(e.x, e.y, e.z);
				if (d < bestD) {
					bestD = d;
					best = new Vec3(e.x, e.y, e.z);
				}
			}
			// Hulls are not radius-filtered by a query, but the bestD bound still keeps out any
			// hull beyond the radius.
			for (CombatantIndex.Entry e : snap.hulls()) {
				if (!hostile(perspective, e.living)) continue;
				double d = from.m_82531_(e.x, e.y, e.z);
				if (d < bestD) {
					bestD = d;
					best = new Vec3(e.x, e.y, e.z);
				}
			}
		}
		// Relayed contacts are consulted only when the index found no hostile. They are still
		// bounded by radius².
		if (best != null) return best;

		// Nothing indexed — fall back to relayed contacts that are still alive.
		for (var contact : ContactBoard.contactsFor(perspective, ContactBoard.Source.RELAYED)) {
			if (!contact.m_6084_()) continue;
			double d = from.m_82557_(contact.m_20182_());
			if (d < bestD) {
				bestD = d;
				best = contact.m_20182_();
			}
		}
		return best;
	}

	private static boolean hostile(AbstractUnit perspective, @Nullable LivingEntity target) {
		// Null, self and dead entities are never threats.
		if (target == null || target == perspective || !target.m_6084_()) return false;
		if (target instanceof Player p) {
			if (p.m_7500_() || p.m_5833_()) return false;
			// PMC units count a player only when isDiplomacyEnemy holds. Other units count any
			// player that isNonHostile does not exempt.
			return perspective instanceof PmcUnitEntity
					? VehicleTargeting.isDiplomacyEnemy(perspective, p)
					: !VehicleTargeting.isNonHostile(perspective, p);
		}
		// Living entities that are neither players nor AbstractUnits never count.
		return target instanceof AbstractUnit && !VehicleTargeting.isNonHostile(perspective, target);
	}
}
