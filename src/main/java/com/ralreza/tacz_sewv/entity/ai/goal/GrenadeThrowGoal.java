package com.ralreza.tacz_sewv.entity.ai.goal;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.ralreza.tacz_sewv.bridge.IPmcDowned;
import com.ralreza.tacz_sewv.entity.ai.support.GrenadeSupport;
import com.ralreza.tacz_sewv.entity.ai.support.MedicControl;
import com.ralreza.tacz_sewv.entity.ai.support.SmallArmsSupport;
import com.ralreza.tacz_sewv.entity.ai.support.UnitHolster;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Throws a grenade at the current target after a short aim.
 *
 * <p>The grenade is taken on start and shown via {@link UnitHolster#beginGrenadeThrow};
 * {@link GrenadeSupport#throwGrenade} performs the throw. A throw that never releases is refunded.
 */
public class GrenadeThrowGoal extends Goal {

    /** Ticks spent aiming before the throw is released. */
    private static final int AIM_TICKS = 12;

    private final AbstractUnit unit;
    private int aimTicks;
    private String pendingId;
    private boolean thrown;

    public GrenadeThrowGoal(AbstractUnit unit) {
        this.unit = unit;
        // Only LOOK is claimed, so movement goals keep running while the unit aims.
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (unit.m_9236_().m_5776_()) return false;
        // Runs on every start check on the server side, before any other condition can return
        // early.
        UnitHolster.sweepGrenadeStashIfStale(unit);
        if (GrenadeSupport.Cadence.forUnit(unit) == GrenadeSupport.Cadence.NONE) return false;
        // No throwing from a vehicle, while riding, or while treating someone.
        if (unit.m_20202_() instanceof VehicleEntity) return false;
        if (unit.m_20159_()) return false;
        if (MedicControl.isTreating(unit)) return false;
        // No throwing while downed.
        if (unit instanceof IPmcDowned downed && downed.sewv$isDownedSynced()) return false;
        LivingEntity target = unit.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        if (GrenadeSupport.onCooldown(unit)) return false;
        if (UnitHolster.isThrowingGrenade(unit)) return false;
        // Not while holding a launcher.
        if (SmallArmsSupport.holdsLauncher(unit)) return false;
        if (GrenadeSupport.allCapsExhausted(unit)) return false;
        if (!unit.m_21574_().m_148306_(target)) return false;
        // This pick serves only the range check. Start picks again, and that second id is the one
        // thrown.
        String id = GrenadeSupport.pick(unit, target);
        if (id == null) return false;
        return GrenadeSupport.inThrowRange(unit, target, id);
    }

    @Override
    public boolean m_8045_() {
        // Once thrown, the goal ends on the next check. Stop then sees thrown and does not refund.
        if (thrown) return false;
        if (unit.m_20202_() instanceof VehicleEntity) return false;
        LivingEntity target = unit.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        return pendingId != null && aimTicks <= AIM_TICKS + 2;
    }

    @Override
    public void m_8056_() {
        aimTicks = 0;
        thrown = false;
        pendingId = null;
        LivingEntity target = unit.m_5448_();
        if (target == null) return;
        String id = GrenadeSupport.pick(unit, target);
        if (id == null) return;
        ItemStack grenade = GrenadeSupport.takeForThrow(unit, id);
        // An empty stack leaves pendingId null. The goal then ends at once and stop has nothing to
        // refund.
        if (grenade.m_41619_()) return;
        pendingId = id;
        UnitHolster.beginGrenadeThrow(unit, grenade);
    }

    @Override
    public void m_8041_() {
        // A throw that never released returns the grenade.
        if (!thrown && pendingId != null) {
            // Covers losing the target, mounting a vehicle, or being interrupted before release.
            GrenadeSupport.refund(unit, pendingId);
        }
        UnitHolster.endGrenadeThrow(unit);
        pendingId = null;
        aimTicks = 0;
        thrown = false;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = unit.m_5448_();
        if (target == null || pendingId == null) return;
        unit.m_21563_().m_24960_(target, 30F, 30F);
        faceTarget(target);
        if (!unit.m_21574_().m_148306_(target)) {
            // The goal keeps running while LOS is lost. A target that keeps breaking LOS restarts
            // the full 12-tick aim each time.
            aimTicks = 0;                      // lost LOS mid-aim — restart the aim
            return;
        }
        if (aimTicks < AIM_TICKS) {
            aimTicks++;
            return;
        }
        // Throw only once.
        if (thrown) return;
        // The cooldown is armed only on a successful throw.
        if (GrenadeSupport.throwGrenade(unit, pendingId)) {
            GrenadeSupport.armCooldown(unit);
        }
        // Marked as thrown whether or not the throw succeeded.
        thrown = true;
    }

    /** Snaps yaw and pitch toward the target. */
    private void faceTarget(LivingEntity target) {
        double dx = target.m_20185_() - unit.m_20185_();
        double dz = target.m_20189_() - unit.m_20189_();
        double dy = target.m_20188_() - unit.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // atan2 gives radians, and 57.295776 converts them to degrees. Subtracting 90 makes yaw 0
        // face +Z. Example: a target straight along +Z (dx 0, dz 1) gives 90 − 90 = 0.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.295776F) - 90.0F;
        // Negated because upward pitch is negative. Example: dy equal to the horizontal distance
        // gives -45.
        float pitch = (float) -(Mth.m_14136_(dy, horizontal) * 57.295776F);
        unit.m_146922_(yaw);
        // Body and head yaw are set as well, so the whole model faces the target at once.
        unit.f_20883_ = yaw;
        unit.f_20885_ = yaw;
        unit.m_146926_(pitch);
    }
}
