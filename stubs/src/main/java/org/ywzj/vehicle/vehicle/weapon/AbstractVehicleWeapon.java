// Stand-in for the ywzj vehicle mod's AbstractVehicleWeapon (not served by any registry).
package org.ywzj.vehicle.vehicle.weapon;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

import org.ywzj.vehicle.custom.weapon.data.VehicleWeaponData;
import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;
import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.pojo.AimContext;

/**
 * One weapon on a station: a magazine, a reload from the hull's hold, a fire interval, and the
 * shot itself (a straight round from the muzzle toward the aim point: the first entity on the line
 * before terrain takes the damage; splash hits everything within the data's explosion radius).
 */
public abstract class AbstractVehicleWeapon<D extends VehicleWeaponData> {
    /** Longest distance a round travels, blocks. */
    protected static final double RANGE = 256.0;

    protected final WeaponUnit weaponUnit;
    protected final D data;
    private int remainAmmo;
    private int reloadTicks;
    private int cooldown;

    protected AbstractVehicleWeapon(WeaponUnit weaponUnit, D data) {
        this.weaponUnit = weaponUnit;
        this.data = data;
    }

    public D getData() { return data; }
    public WeaponUnit getWeaponUnit() { return weaponUnit; }
    public int getMaxCapacity() { return data.getCapacity(); }
    public int getRemainAmmo() { return remainAmmo; }
    public void setRemainAmmo(int ammo) { this.remainAmmo = Math.max(0, Math.min(ammo, getMaxCapacity())); }
    public boolean hasAmmo() { return remainAmmo > 0; }
    public boolean isReloading() { return reloadTicks > 0; }

    /** Lets the next barrel of a salvo fire in the same tick. */
    public void clearCooldown() { cooldown = 0; }

    /** Does the hull's hold carry a round this weapon reloads from? */
    public boolean hasStorageAmmo() {
        IItemHandler hold = weaponUnit.getVehicle().getInventory();
        for (int i = 0; i < hold.getSlots(); i++) {
            if (data.getReload().getAmmo().test(hold.getStackInSlot(i))) return true;
        }
        return false;
    }

    /** Per hull tick: counts down the fire interval, starts a reload when empty, finishes a running one. */
    public void tick() {
        if (cooldown > 0) cooldown--;
        if (reloadTicks > 0) {
            if (--reloadTicks == 0) finishReload();
        } else if (remainAmmo == 0 && hasStorageAmmo()) {
            reloadTicks = Math.max(1, data.getReload().getTicks());
        }
    }

    /** Moves rounds from the hold into the magazine, one item per round, up to capacity. */
    private void finishReload() {
        IItemHandler hold = weaponUnit.getVehicle().getInventory();
        int want = getMaxCapacity() - remainAmmo;
        for (int i = 0; i < hold.getSlots() && want > 0; i++) {
            ItemStack s = hold.getStackInSlot(i);
            if (!data.getReload().getAmmo().test(s)) continue;
            int took = hold.extractItem(i, want, false).m_41613_();
            remainAmmo += took;
            want -= took;
        }
    }

    /** Fires one round along the context; false when empty, reloading or inside the fire interval. */
    public boolean fire(AimContext context, @Nullable Entity shooter) {
        if (!hasAmmo() || isReloading() || cooldown > 0) return false;
        remainAmmo--;
        cooldown = data.getIntervalTicks();
        AbstractVehicle hull = weaponUnit.getVehicle();
        Level level = hull.m_9236_();
        Vec3 dir = context.position.m_82546_(context.from);
        if (dir.m_82556_() < 1.0E-8) return true;
        Vec3 from = context.from;
        Vec3 to = from.m_82549_(dir.m_82541_().m_82490_(RANGE));
        Vec3 impact = impact(level, hull, shooter, from, to);
        detonate(level, hull, shooter, impact);
        return true;
    }

    /** Where the round stops: the nearest entity on the line before terrain, else the terrain, else the end. */
    protected Vec3 impact(Level level, AbstractVehicle hull, @Nullable Entity shooter, Vec3 from, Vec3 to) {
        HitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();
        Entity hit = null;
        double best = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(hull, new AABB(from, end).m_82400_(1.0), e -> e.m_6084_() && e != shooter && e.m_20201_() != hull)) {
            var at = e.m_20191_().m_82400_(0.3).m_82371_(from, end);
            if (at.isPresent() && at.get().m_82557_(from) < best) {
                best = at.get().m_82557_(from);
                hit = e;
            }
        }
        if (hit != null) {
            hit.m_6469_(damageSource(level, hull, shooter), data.getDamage());
            return from.m_82549_(end.m_82546_(from).m_82541_().m_82490_(Math.sqrt(best)));
        }
        return end;
    }

    /** Splash: everything within the explosion radius takes damage falling off with distance. */
    protected void detonate(Level level, AbstractVehicle hull, @Nullable Entity shooter, Vec3 at) {
        float r = data.getExplosionRadius();
        if (r <= 0) return;
        for (Entity e : level.m_6249_(null, new AABB(at, at).m_82400_(r), Entity::m_6084_)) {
            double d = Math.sqrt(e.m_20238_(at));
            if (d < r) e.m_6469_(level.m_269111_().m_269093_(hull, shooter), (float) (data.getDamage() * 0.5 * (1.0 - d / r)));
        }
    }

    protected DamageSource damageSource(Level level, AbstractVehicle hull, @Nullable Entity shooter) {
        return level.m_269111_().m_269079_(data.getExplosionRadius() > 0 ? DamageTypes.f_268565_ : DamageTypes.f_268464_, hull, shooter);
    }

    public void save(CompoundTag tag) {
        tag.m_128405_("RemainAmmo", remainAmmo);
    }

    public void load(CompoundTag tag) {
        remainAmmo = tag.m_128451_("RemainAmmo");
    }
}
