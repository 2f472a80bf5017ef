// Stand-in for the SBW mod's MissileProjectile (not served by any registry).
package com.atsuishio.superbwarfare.entity.projectile;

import java.util.List;

import javax.annotation.Nullable;

import com.atsuishio.superbwarfare.init.ModTags;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A guided missile: homes on its target, and turns to a decoy that comes near. */
public class MissileProjectile extends DestroyableProjectile {

    public static final double DECOY_RANGE = 32.0;
    private static final double TURN = 0.15;

    private int targetId = -1;
    private boolean distracted;

    public MissileProjectile(EntityType<? extends MissileProjectile> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public void setTargetId(int id) {
        this.targetId = id;
    }

    @Nullable
    public Entity getTarget() {
        return targetId < 0 ? null : this.m_9236_().m_6815_(targetId);
    }

    public boolean isDistracted() {
        return distracted;
    }

    /** Switches the target to the nearest decoy in range. */
    public void distractedByDecoy() {
        List<Entity> decoys = this.m_9236_().m_6249_(this, this.m_20191_().m_82400_(DECOY_RANGE),
                e -> e.m_6095_().m_204039_(ModTags.EntityTypes.DECOY));
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity d : decoys) {
            double dist = this.m_20280_(d);
            if (dist < best) {
                best = dist;
                nearest = d;
            }
        }
        if (nearest != null) {
            targetId = nearest.m_19879_();
            distracted = true;
        }
    }

    @Override
    protected void steer() {
        distractedByDecoy();
        Entity target = getTarget();
        if (target == null || !target.m_6084_()) return;
        Vec3 motion = this.m_20184_();
        double speed = motion.m_82553_();
        Vec3 want = target.m_20182_().m_82520_(0, target.m_20206_() / 2, 0).m_82546_(this.m_20182_()).m_82541_();
        Vec3 dir = motion.m_82541_().m_82490_(1 - TURN).m_82549_(want.m_82490_(TURN)).m_82541_();
        this.m_20256_(dir.m_82490_(speed));
    }
}
