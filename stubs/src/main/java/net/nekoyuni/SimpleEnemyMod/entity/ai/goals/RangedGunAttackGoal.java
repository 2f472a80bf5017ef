// Stand-in for the SEM mod's RangedGunAttackGoal (not served by any registry).
package net.nekoyuni.SimpleEnemyMod.entity.ai.goals;

import java.util.EnumSet;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.config.common.TacticalAiConfig;
import net.nekoyuni.SimpleEnemyMod.entity.ai.decision.CombatDecisionContext;
import net.nekoyuni.SimpleEnemyMod.entity.ai.goals.utils.AiGunSpreadHelper;
import net.nekoyuni.SimpleEnemyMod.entity.ai.navigation.TacticalNavigationHelper;
import net.nekoyuni.SimpleEnemyMod.entity.ai.sensing.TacticalLineOfSightHelper;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;
import net.nekoyuni.SimpleEnemyMod.entity.unit.util.SoldierState;

/**
 * Gun fight with the current target: closes in or holds as the combat decision says, and fires
 * bursts. A TaCZ gun fires through TaCZ's shooter (drawn first, reloaded when empty); with any other
 * weapon a shot lands when its spread stays within the target's width.
 */
public class RangedGunAttackGoal extends Goal {

    private static final float BASE_SPREAD = 1.5f;
    private static final float SPREAD_PER_BLOCK = 0.08f;
    private static final float SHOT_DAMAGE = 4.0f;
    private static final int SHOT_INTERVAL = 3;
    private static final int DECISION_INTERVAL = 20;

    private final Mob mob;
    private final double speed;
    private final float range;
    private int attackDelay;
    // Assigned in the constructor so reads stay field reads.
    private final int MIN_BURST_SHOTS;
    private final int MAX_BURST_SHOTS;
    private final int MIN_BURST_COOLDOWN_TICKS;
    private final int MAX_BURST_COOLDOWN_TICKS;
    private int burstShotsLeft;
    private int burstCooldown;
    private int shotTimer;
    private boolean advance = true;

    public RangedGunAttackGoal(Mob mob, double speed, float range) {
        this.mob = mob;
        this.speed = speed;
        this.range = range;
        this.MIN_BURST_SHOTS = 3;
        this.MAX_BURST_SHOTS = 6;
        this.MIN_BURST_COOLDOWN_TICKS = 15;
        this.MAX_BURST_COOLDOWN_TICKS = 35;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_() && !mob.m_21205_().m_41619_();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        // Reaction time before the first shot.
        attackDelay = 10 + mob.m_217043_().m_188503_(10);
        burstShotsLeft = 0;
        burstCooldown = 0;
        shotTimer = 0;
        if (mob instanceof AbstractUnit u && u.getSoldierState() != SoldierState.HOLD_COVER) {
            u.setSoldierState(SoldierState.ENGAGING);
        }
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
        if (mob instanceof AbstractUnit u && u.getSoldierState() == SoldierState.ENGAGING) {
            u.setSoldierState(SoldierState.IDLE);
        }
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        double distance = Math.sqrt(mob.m_20280_(target));
        boolean canSee = TacticalLineOfSightHelper.hasFoliageTransparentLineOfSight(mob, target);
        mob.m_21563_().m_24960_(target, 30.0f, 30.0f);

        if (mob instanceof AbstractUnit u && mob.f_19797_ % DECISION_INTERVAL == 0) {
            advance = CombatDecisionContext.evaluate(u, target, canSee, distance).shouldAdvance();
        }
        boolean locked = mob instanceof AbstractUnit u && (u.isMovementLocked() || u.getCoverBlock() != null);
        if (!locked) {
            if ((!canSee || (advance && distance > range * 0.5)) && distance > 4.0) {
                if (target.m_20186_() - mob.m_20186_() > 3.0 && mob.m_21573_().m_26571_()
                        && TacticalAiConfig.ladderFallback()) {
                    TacticalNavigationHelper.tryLadderRoute(mob, target.m_20182_(), speed);
                } else {
                    mob.m_21573_().m_5624_(target, speed);
                }
            } else {
                mob.m_21573_().m_26573_();
            }
        }

        if (attackDelay > 0) {
            attackDelay--;
            return;
        }
        if (canSee && distance <= range) handleBurstFiringState(target, (float) distance);
    }

    private void handleBurstFiringState(LivingEntity target, float distance) {
        if (burstCooldown > 0) {
            burstCooldown--;
            return;
        }
        if (burstShotsLeft <= 0) {
            burstShotsLeft = MIN_BURST_SHOTS
                    + mob.m_217043_().m_188503_(Math.max(1, MAX_BURST_SHOTS - MIN_BURST_SHOTS + 1));
        }
        if (shotTimer > 0) {
            shotTimer--;
            return;
        }
        shotTimer = SHOT_INTERVAL;
        float yaw = (float) Math.toDegrees(Math.atan2(target.m_20189_() - mob.m_20189_(),
                target.m_20185_() - mob.m_20185_()));
        float shot = AiGunSpreadHelper.CalculateSpread(yaw, distance, BASE_SPREAD, SPREAD_PER_BLOCK, mob.m_217043_());
        float halfWidth = (float) Math.toDegrees(Math.atan2(target.m_20205_() * 0.5, Math.max(0.5, distance)));
        if (IGun.getIGunOrNull(mob.m_21205_()) != null) {
            shootGun(target, shot);
        } else if (Math.abs(Mth.m_14177_(shot - yaw)) <= halfWidth) {
            target.m_6469_(mob.m_269291_().m_269333_(mob), SHOT_DAMAGE);
        }
        burstShotsLeft--;
        if (burstShotsLeft <= 0) {
            burstCooldown = MIN_BURST_COOLDOWN_TICKS
                    + mob.m_217043_().m_188503_(Math.max(1, MAX_BURST_COOLDOWN_TICKS - MIN_BURST_COOLDOWN_TICKS + 1));
        }
    }

    /** One TaCZ shot at the target along the spread angle (x-z angle, degrees). */
    private void shootGun(LivingEntity target, float angle) {
        IGunOperator gun = IGunOperator.fromLivingEntity(mob);
        Vec3 to = target.m_20191_().m_82399_().m_82546_(mob.m_146892_());
        float pitch = (float) -Math.toDegrees(Math.atan2(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)));
        ShootResult result = gun.shoot(() -> pitch, () -> angle - 90.0f);
        if (result == ShootResult.NOT_DRAW) gun.draw(mob::m_21205_);
        else if (result == ShootResult.NO_AMMO) gun.reload();
        else if (result == ShootResult.NEED_BOLT) gun.bolt();
    }
}
