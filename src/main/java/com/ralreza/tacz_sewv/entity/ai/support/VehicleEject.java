package com.ralreza.tacz_sewv.entity.ai.support;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModMobEffects;
import com.atsuishio.superbwarfare.init.ModSounds;
import com.atsuishio.superbwarfare.tools.ParticleTool;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.phys.Vec3;
import net.nekoyuni.SimpleEnemyMod.entity.unit.AbstractUnit;

/**
 * Ejection for a unit crewing a vehicle: play the ejection sound and particle trail, equip a
 * parachute via {@link BailOutSupport}, dismount, and launch the unit from the hull's ejection
 * position with {@link VehicleEntity#getEjectionMovement}. A short strike protection is granted
 * explicitly.
 */
public final class VehicleEject {
    private VehicleEject() {}

    /**
     * Particle trail sampled along the ejection velocity from the unit's position.
     */
    private static final int TRAIL_POINTS = 8;
    /**
     * The trail covers 0 to 3.5 times the ejection movement: 8 points, 0.5 apart.
     */
    private static final double TRAIL_STEP = 0.5;

    /** Duration of the strike protection granted on ejection. */
    private static final int STRIKE_PROTECTION_TICKS = 10;

    /** @return true if the unit was ejected; false if the seat forbids ejection or it can't be computed. */
    public static boolean eject(AbstractUnit unit, VehicleEntity hull) {
        // Compute the ejection before moving anything. A refused seat just dismounts the unit;
        // a failed computation dismounts it only if it still rides this hull.
        Vec3 movement, pos;
        try {
            int seat = hull.getTagSeatIndex(unit);
            // A negative seat index is treated like a refused seat. The unit is dismounted with no
            // launch, sound or protection.
            if (seat < 0 || !hull.allowEjection(seat)) {
                unit.m_8127_();
                return false;
            }
            movement = hull.getEjectionMovement(unit, seat);
            pos = hull.getEjectionPosition(unit, seat);
        } catch (Throwable unreadable) {
            // The unit is dismounted only if it still rides this hull, so one now on another
            // vehicle isn't pulled off.
            if (unit.m_20202_() == hull) {
                unit.m_8127_(); // can't compute a safe eject -> only remove the mount
            }
            return false;
        }
        unit.m_9236_().m_6263_(null, unit.m_20185_(), unit.m_20186_(), unit.m_20189_(),
                ModSounds.MEDIUM_ROCKET_FIRE.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
        // Particle trail along the ejection movement.
        if (unit.m_9236_() instanceof ServerLevel server) {
            // The trail starts from the seat position, since the unit hasn't been moved to the
            // ejection point yet.
            Vec3 from = unit.m_20182_();
            for (int i = 0; i < TRAIL_POINTS; i++) {
                Vec3 p = from.m_82549_(movement.m_82490_(i * TRAIL_STEP));
                ParticleTool.sendParticle(server, ParticleTypes.f_123796_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 10, 0.5, 0.5, 0.5, 0.05, true);
                ParticleTool.sendParticle(server, ParticleTypes.f_123744_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 20, 0.5, 0.5, 0.5, 0.05, true);
                ParticleTool.sendParticle(server, ParticleTypes.f_123777_,
                        p.f_82479_, p.f_82480_, p.f_82481_, 15, 0.5, 0.5, 0.5, 0.05, true);
            }
        }
        BailOutSupport.equipParachute(unit);
        // Dismounting comes before setting position and velocity. While the unit is still a
        // passenger, the vehicle would keep placing it at its seat.
        unit.m_8127_(); // sever the seat -> vehicle can leave without its gunner
        unit.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        unit.m_20256_(movement);
        unit.f_19864_ = true;
        unit.f_19789_ = 0; // reset fall distance at the ejection point
        // The protection lasts 10 ticks, half a second at 20 ticks per second, and starts at the
        // ejection point.
        unit.m_147207_(new MobEffectInstance(ModMobEffects.STRIKE_PROTECTION.get(),
                STRIKE_PROTECTION_TICKS, 0, false, false), unit);
        return true;
    }
}
