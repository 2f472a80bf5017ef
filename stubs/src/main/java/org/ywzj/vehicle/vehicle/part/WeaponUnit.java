// Stand-in for the ywzj vehicle mod's WeaponUnit (not served by any registry).
package org.ywzj.vehicle.vehicle.part;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.ywzj.vehicle.custom.part.data.WeaponUnitData;
import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.util.VectorUtil;
import org.ywzj.vehicle.vehicle.pojo.AimContext;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;

/**
 * A weapon station: a mount that slews its pitch/yaw toward the aim set by its operator at the
 * data's slew rate, and fires its indexed weapons along aim contexts (one per barrel).
 */
public class WeaponUnit extends PartUnit<WeaponUnitData> {
    private final List<AbstractVehicleWeapon<?>> weapons = new ArrayList<>();
    private final int seatIndex;
    private float xRot;
    private float yRot;
    private float xAimRot;
    private float yAimRot;
    @Nullable private Entity lockedEntity;

    public WeaponUnit(AbstractVehicle vehicle, WeaponUnitData data, int seatIndex) {
        super(vehicle, data);
        this.seatIndex = seatIndex;
        for (VehicleWeaponData w : data.getWeapons()) weapons.add(w.createWeapon(this));
        this.yRot = this.yAimRot = vehicle.m_146908_();
    }

    public List<AbstractVehicleWeapon<?>> getIndexedWeapons() { return weapons; }

    /** The weapon whose data describes the round actually fired; each weapon here is its own proxy. */
    public AbstractVehicleWeapon<?> proxyWeapon(AbstractVehicleWeapon<?> weapon) { return weapon; }

    /** Stations here are not nested: every station is its own root. */
    public WeaponUnit getRootParentWeaponUnit() { return this; }

    public void setLockedEntity(@Nullable Entity entity) { this.lockedEntity = entity; }
    @Nullable public Entity getLockedEntity() { return lockedEntity; }

    public WeaponUnitData.FiringMode getFiringMode() { return data.getFiringMode(); }

    /** The occupant of the seat this station belongs to, or null. */
    @Nullable
    public Entity getOwner() { return vehicle.getSeatOccupant(seatIndex); }

    /** Pivot in world space (hull frame rotated by the hull's yaw). */
    public Vec3 worldPivotPosition() { return vehicle.toWorld(data.getPivot()); }

    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getXAimRot() { return xAimRot; }
    public float getYAimRot() { return yAimRot; }

    /** Sets the wanted pitch/yaw so the barrel points from the pivot at {@code point}. */
    public void aim(Vec3 point) {
        Vec3 d = point.m_82546_(worldPivotPosition());
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        yAimRot = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        xAimRot = (float) -Math.toDegrees(Math.atan2(d.f_82480_, flat));
    }

    /** The first barrel's shot along the current barrel direction. */
    public AimContext aimContext() {
        return context(0);
    }

    /** One shot per barrel along the current barrel direction. */
    public List<AimContext> aimContexts() {
        List<AimContext> out = new ArrayList<>();
        for (int i = 0; i < Math.max(1, data.getBarrels()); i++) out.add(context(i));
        return out;
    }

    private AimContext context(int barrel) {
        Vec3 dir = VectorUtil.rotToVec(xRot, yRot);
        // Barrels sit side by side, half a block apart, across the barrel direction.
        Vec3 side = new Vec3(dir.f_82481_, 0, -dir.f_82479_).m_82490_((barrel - (data.getBarrels() - 1) / 2.0) * 0.5);
        Vec3 from = worldPivotPosition().m_82549_(dir.m_82490_(1.5)).m_82549_(side);
        return new AimContext(from, from.m_82549_(dir.m_82490_(64.0)));
    }

    /**
     * Fires weapon {@code index} once per context (stopping when it cannot fire).
     * @return whether at least one round left
     */
    public boolean shoot(int index, List<AimContext> contexts, @Nullable Entity shooter) {
        if (index < 0 || index >= weapons.size()) return false;
        AbstractVehicleWeapon<?> weapon = weapons.get(index);
        boolean fired = false;
        for (AimContext c : contexts) {
            // A salvo releases every barrel in the same tick; the interval starts after the salvo.
            if (fired && getFiringMode() != WeaponUnitData.FiringMode.RIPPLE) weapon.clearCooldown();
            if (!weapon.fire(c, shooter)) break;
            fired = true;
        }
        return fired;
    }

    @Override
    public void tick() {
        float step = data.getSlewDegPerTick();
        yRot = Mth.m_14177_(yRot + Mth.m_14036_(Mth.m_14177_(yAimRot - yRot), -step, step));
        xRot = xRot + Mth.m_14036_(xAimRot - xRot, -step, step);
        for (AbstractVehicleWeapon<?> w : weapons) w.tick();
        if (lockedEntity != null && !lockedEntity.m_6084_()) lockedEntity = null;
    }
}
