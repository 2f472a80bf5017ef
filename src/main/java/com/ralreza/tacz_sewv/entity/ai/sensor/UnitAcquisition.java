package com.ralreza.tacz_sewv.entity.ai.sensor;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IAcquisition;
import com.ralreza.tacz_sewv.compat.lv.LvCompat;
import com.ralreza.tacz_sewv.config.EasyMode;
import com.ralreza.tacz_sewv.config.SewvConfig;
import com.ralreza.tacz_sewv.crew.Veterancy;
import com.ralreza.tacz_sewv.entity.ai.utility.Doctrine;
import com.ralreza.tacz_sewv.entity.ai.utility.DoctrineKnobs;

import net.minecraft.world.entity.LivingEntity;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Target acquisition delay for dismounted units: a newly seen target is not engaged until a
 * delay scaled by doctrine, veterancy, SEM suppression and the target itself has passed.
 */
public final class UnitAcquisition {

	/** Keep the running delay while the previous target was seen within this many ticks. */
	static final long CARRY_TICKS = 40;

	private UnitAcquisition() {
	}

	public static boolean enabled() {
		try {
			return SewvConfig.ACQUISITION_DELAY_ENABLED.get();
		} catch (IllegalStateException unbaked) {
			return false; // config not baked yet
		}
	}

	/**
	 * True while the unit is still acquiring {@code target}. Units mounted in a vehicle or
	 * crewing an LV hull, and targets the unit is already locked on or was hurt by, are never delayed.
	 */
	public static boolean denies(AbstractUnit unit, LivingEntity target, long now) {
		// When disabled or exempt, this never denies and leaves the acquisition state untouched.
		if (!enabled()) return false;
		if (unit.m_20202_() instanceof VehicleEntity || LvCompat.isLvCrew(unit)) return false;
		if (unit.m_5448_() == target || unit.m_21188_() == target) return false; // locked attacker
		// Every AbstractUnit reaching here must implement IAcquisition; otherwise the cast throws.
		IAcquisition holder = (IAcquisition) unit;
		int id = target.m_19879_();
		// Switching targets within 40 ticks keeps the running readyAt. Last seen at 100, a new
		// target at 140 inherits the old deadline; at 141 it gets a fresh delay.
		boolean carrying = holder.sewv$getAcqTargetId() != -1
				&& now - holder.sewv$getAcqLastSeen() <= CARRY_TICKS;
		if (holder.sewv$getAcqTargetId() == id || carrying) {
			holder.sewv$setAcqTargetId(id);
			holder.sewv$setAcqLastSeen(now);
			return now < holder.sewv$getAcqReadyAt();
		}
		// For example, 10 base ticks become 20 under soft aim, and a combined scale of 1.5 gives
		// 30.
		int base = (int) Math.round(baseTicks(unit)
				* DoctrineKnobs.acquisitionScale(Doctrine.forCrew(unit))
				* DoctrineKnobs.veterancyAcquisition(Veterancy.level(unit)));
		int delay = Acquisition.delayTicks(base, unit.m_146892_(), target, stress(unit), unit.m_19879_(), now);
		holder.sewv$setAcqTargetId(id);
		holder.sewv$setAcqLastSeen(now);
		holder.sewv$setAcqReadyAt(now + delay);
		// A zero delay sets readyAt to now, so later calls for this target do not deny either.
		return delay > 0;
	}

	/** Base acquisition window in ticks, doubled under soft aim. */
	private static int baseTicks(AbstractUnit unit) {
		int total = Acquisition.INFANTRY_BASE_TICKS;
		if (EasyMode.softAim(unit)) total = (int) Math.round(total * 2.0);
		return total;
	}

	/** SEM suppression as a 0..1 stress term. */
	private static double stress(AbstractUnit unit) {
		try {
			// Suppression is capped at 1 so the stress term stays within 0..1.
			return Math.min(1.0, unit.getGenericSuppressionLevel());
		} catch (LinkageError olderSem) { // SEM without getGenericSuppressionLevel
			return 0.0; // no stress term
		}
	}
}
