// Stand-in for the SBW mod's ArtilleryEntity (not served by any registry).
package com.atsuishio.superbwarfare.entity.vehicle.base;

import org.joml.Vector3f;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A field gun: the gun follows where its turret controller looks. */
public class ArtilleryEntity extends VehicleEntity {

    private Vec3 shootVec = new Vec3(0, 0, 1);

    public ArtilleryEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        Entity controller = getNthEntity(getTurretControllerIndex());
        if (controller != null) {
            Vec3 view = controller.m_20252_(1.0f);
            shootVec = view;
            if (!this.m_9236_().m_5776_()) turretAutoAimFromVector(view);
        }
    }

    /** Where the gun points now. */
    public Vector3f getShootVec() {
        return new Vector3f((float) shootVec.f_82479_, (float) shootVec.f_82480_, (float) shootVec.f_82481_);
    }

    @Override
    public Vec3 getShootVec(Entity shooter, float partialTicks) {
        return getSeatIndex(shooter) == getTurretControllerIndex() ? shootVec : super.getShootVec(shooter, partialTicks);
    }
}
