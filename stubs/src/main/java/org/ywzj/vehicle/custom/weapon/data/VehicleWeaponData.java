// Stand-in for the ywzj vehicle mod's vehicle weapon data (not served by any registry).
package org.ywzj.vehicle.custom.weapon.data;

import javax.annotation.Nullable;

import net.minecraft.world.item.crafting.Ingredient;

import org.ywzj.vehicle.vehicle.part.WeaponUnit;
import org.ywzj.vehicle.vehicle.weapon.AbstractVehicleWeapon;
import org.ywzj.vehicle.vehicle.weapon.VehicleAerialBomb;
import org.ywzj.vehicle.vehicle.weapon.VehicleDecoyFlare;
import org.ywzj.vehicle.vehicle.weapon.VehicleGrenade;
import org.ywzj.vehicle.vehicle.weapon.VehicleRocket;

/** What a vehicle weapon fires: round damage, muzzle velocity, magazine, reload and splash. */
public class VehicleWeaponData {

    /** The plain weapon kinds; cannons and missiles have their own data classes. */
    public enum Type { ROCKET, GRENADE, AERIAL_BOMB, DECOY_FLARE }

    /** How the magazine is refilled: which items it takes from the hull's hold and how long it takes. */
    public static class Reload {
        private final Ingredient ammo;
        private final int ticks;

        public Reload(Ingredient ammo, int ticks) {
            this.ammo = ammo;
            this.ticks = ticks;
        }

        public Ingredient getAmmo() { return ammo; }
        public int getTicks() { return ticks; }
    }

    @Nullable private final Type type;
    @Nullable private Float caliber;
    private float damage;
    private float velocity;
    private int capacity;
    private int intervalTicks = 1;
    private float explosionRadius;
    private Reload reload = new Reload(Ingredient.f_43901_, 40);

    public VehicleWeaponData(@Nullable Type type) {
        this.type = type;
    }

    public VehicleWeaponData caliber(float caliber) { this.caliber = caliber; return this; }
    public VehicleWeaponData damage(float damage) { this.damage = damage; return this; }
    public VehicleWeaponData velocity(float velocity) { this.velocity = velocity; return this; }
    public VehicleWeaponData capacity(int capacity) { this.capacity = capacity; return this; }
    public VehicleWeaponData interval(int ticks) { this.intervalTicks = ticks; return this; }
    public VehicleWeaponData explosion(float radius) { this.explosionRadius = radius; return this; }
    public VehicleWeaponData reload(Reload reload) { this.reload = reload; return this; }

    /** Bore in millimetres, or null when the data gives none. */
    @Nullable public Float getCaliber() { return caliber; }
    public float getDamage() { return damage; }
    /** Muzzle velocity, blocks per tick. */
    public float getVelocity() { return velocity; }
    public int getCapacity() { return capacity; }
    public int getIntervalTicks() { return intervalTicks; }
    public float getExplosionRadius() { return explosionRadius; }
    public Reload getReload() { return reload; }

    /** A fresh weapon of this data on a station. */
    public AbstractVehicleWeapon<?> createWeapon(WeaponUnit unit) {
        return switch (type) {
            case ROCKET -> new VehicleRocket(unit, this);
            case GRENADE -> new VehicleGrenade(unit, this);
            case AERIAL_BOMB -> new VehicleAerialBomb(unit, this);
            case DECOY_FLARE -> new VehicleDecoyFlare(unit, this);
        };
    }
}
