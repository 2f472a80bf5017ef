// Stand-in for the tripod invasion mod's TripodHeatRay (not served by any registry).
package com.xiaoxiang.tripod.entity.locomotion;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A tripod's heat ray: a beam from the head along a direction until terrain stops it. */
public class TripodHeatRay {
    /** Beam reach, blocks. */
    public static final double RANGE = 96.0;

    private final Entity owner;

    public TripodHeatRay(Entity owner) {
        this.owner = owner;
    }

    /** Where beam {@code i} starting at {@code startVec} along {@code dirVec} ends (terrain hit or full reach). */
    public Vec3 trace(Vec3 startVec, Vec3 dirVec, int i) {
        Vec3 to = startVec.m_82549_(dirVec.m_82541_().m_82490_(RANGE));
        HitResult hit = owner.m_9236_().m_45547_(new ClipContext(startVec, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
    }
}
